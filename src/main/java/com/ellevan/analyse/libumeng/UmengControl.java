/*
 * Wires Umeng game analytics into the SDK lifecycle. registerListen gives SDKControl three
 * callbacks: one initialises UMGameAgent, and the other two forward each resume and pause to it.
 * reportLevel turns a LevelType into the matching UMGameAgent level call.
 */
package com.ellevan.analyse.libumeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.ellevan.sdk.SDKControl;
import com.ellevan.sdk.iPlugin;

public class UmengControl {
	public enum LevelType {
		eStart,
		eFinish,
		eFail,
	}
	
	//游戏内数值  通常一场  / 游戏 ,如 游戏表现、荣誉、气势
	//游戏内等级  通常一场  / 游戏 ,如 关卡,波,难度
	//游戏内任务  通常一场  / 游戏 ,如 领取任务id
	//游戏内场景  通常一场  / 游戏 ,如 开始游戏场景
	//其他		   通常一场  / 游戏 ,如 基础功能引入成功与否
	public enum EventType{
		/**
		 * Each code is stored explicitly and is one more than the ordinal, e.g. eScene returns 4
		 * from getVal while its ordinal is 3.
		 */
		eGrade (1),
		eLevel (2),
		eMission (3),
		eScene (4),
		eOther (5);
		private int val;
		EventType(int v){
			val = v;
		}
		int getVal() {
			return val;
		}
	}
	/**
	 * Both lifecycle hooks are registered with FuncSuperType.eAfter, and setScenarioType runs
	 * right after init on the same activity SDKControl passes in.
	 */
	public static void registerListen(){
		SDKControl.getInstance().addInitListen(new SDKControl.InitListen() {
			
			@Override
			public void init(Activity activity) {
				UMGameAgent.init(activity);
				UMGameAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_GAME);//设置场景
			}
		});
		
		SDKControl.getInstance().addActOnResume(iPlugin.FuncSuperType.eAfter,new SDKControl.ActivityCommandListen() {
			
			@Override
			public void onActivity(Activity activity) {
				UMGameAgent.onResume(activity);
			}
		});
		
		SDKControl.getInstance().addActOnPause(iPlugin.FuncSuperType.eAfter,new SDKControl.ActivityCommandListen() {
			
			@Override
			public void onActivity(Activity activity) {
				UMGameAgent.onPause(activity);
			}
		});
	}
	
	public static void reportEvent(EventType type,int value,String des){
		
	}
	
	public static void reportLevel(LevelType type,String level,String des){
		// Only the level string reaches the agent, e.g. eFail with "3" calls failLevel("3").
		switch (type) {
		case eStart:
			UMGameAgent.startLevel(level);
			break;
		case eFinish:
			UMGameAgent.finishLevel(level);
			break;
		case eFail:
			UMGameAgent.failLevel(level);
			break;
		}
	}
	
}
