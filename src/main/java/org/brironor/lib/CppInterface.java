package org.brironor.lib;

import android.util.Log;

import com.XiYou.ArcadeRaiden.DialogControl;
import com.XiYou.ArcadeRaiden.SpendControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CppInterface {
	public static void CppRunJavaCode() {
		Log.i("Cocos2d-x info", "UIJava run code");
	}
	public static void gotoDownloadApk() {
	}
	
	public static void Pay(int payId) {
		SpendControl.getInstance().Pay(payId);
	}
	
	/**
	 * Returns the consecutive login days as text, or "0" if already called today; in that case the
	 * stored date and count stay unchanged.
	 */
	public static String GetSystemDate() throws ParseException {
		// 读取xml中的时间字符串
		String oldTimeStr = JavaInterface.GetTimeFromXmlFile();
		// 连续登录的天数
		int loginDays = JavaInterface.GetLogicFromFile();	
		// 日期格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 系统当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// 转换为字符串
		String curTimeStr = formatter.format(curDate);		
		// The native side yields the literal string "null" when no date is stored; any other value
		// not in yyyy-MM-dd form makes parse throw ParseException.
		if (oldTimeStr.equals("null")) { // 读取不到时间字符串（第一次登录游戏）
			loginDays = 1;
		}
		else { // 比较日期相差天数
			Date oldDay = formatter.parse(oldTimeStr);// 转换成日期格式
			Date today = formatter.parse(curTimeStr);// 转换成日期格式			
			
			// Absolute day gap, rounded so that a daylight-saving change counts as a whole day: a
			// stored date one day before or after today extends the streak, while two or more days
			// resets it to 1.
			long diff = Math.round((oldDay.getTime() - today.getTime()) / (1000d * 60 * 60 * 24)); // 相差的天数		
			if (diff < 0) {
				diff = Math.round((today.getTime() - oldDay.getTime()) / (1000d * 60 * 60 * 24));
			}
			if (diff == 0) { // 没有超过一天
				return "0";
			}
			else if (diff == 1) { // 超过了一天但不到两天
				loginDays++;
			}
			else if (diff > 1) { // 超过了两天
				loginDays = 1;
			}
		}
		// 设置时间到文件中
		JavaInterface.SetTimeToXmlFile(curTimeStr);
		// 设置登录天数到文件中
		JavaInterface.SetLogicToFile(loginDays);
		return String.valueOf(loginDays);
	}
	public static void ExitAppDialog() {
		SpendControl.getInstance().showExitUI();
	}
	public static void DoSomethingWhenGameStart() {
	}
	
	public static void SetIsShowPayDialog(boolean isShow) {
	}
	
	public static void ShowMessageBox(String tip) {
		DialogControl.showToastDialog(tip);
	}
	
	public static void ShowProgressDialog() {
		DialogControl.ShowProgressDialog();
	}
	public static void HideProgressDialog() {
		DialogControl.HideProgressDialog();
	}
	public static void CallPhoneServer() {
	}
	
	/**
	 * Every key, listed or not, returns without doing anything.
	 */
	public static void doEvent(String key,String val,String type) {
		switch (key) {
			case "LevelStart":
			case "LevelFinish":
			case "LevelFail":
			default:
				return;
		}
	}
}
