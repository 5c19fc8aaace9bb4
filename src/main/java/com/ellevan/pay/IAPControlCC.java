/*
 * Delivers payment results, exit requests and price lists from the Java pay layer to a Cocos2d-x
 * native side. init finds the Cocos2d-x GL surface view by reflection. runOnGLThread queues the
 * native payFinished, exitUI and exit calls on that view. Price entries instead go to setPriceInfo
 * directly on the caller's thread.
 */
package com.ellevan.pay;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过Cocos2d-x的GL线程回调原生层
 *
 */
public abstract class IAPControlCC extends IAPControl {
	
	/**
	 * Both fields stay null if reflection fails in init; runOnGLThread then only logs, and the
	 * queued work is dropped.
	 */
	private Method _runOnGLThreadMethod = null;
	private Object _ccIns = null;
	
	@Override
	public void init(Activity act) {
		super.init(act);
		try{
			// The class is looked up by name, so this code loads even without Cocos2d-x.
			// getInstance is static, hence the null receiver.
			Class<?> glSurfaceViewClass = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
			_ccIns = glSurfaceViewClass.getMethod("getInstance").invoke(null);
			_runOnGLThreadMethod = glSurfaceViewClass.getMethod("queueEvent",Runnable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void nativePayFinished(final String productID,final boolean success) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				payFinished(productID, success);
			}
		});
	}
	
	@Override
	protected void nativePriceInfo(HashMap<String, String> priceInfo) {
		// Keeps queryPriceInfo in step with what native code receives, with one setPriceInfo call
		// per product.
		skuInfo = priceInfo;
		for(Map.Entry<String,String> item:priceInfo.entrySet()){
			setPriceInfo(item.getKey(), item.getValue());
		}
	}
	
	@Override
	protected void nativeShowExitUI() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				exitUI();
			}
		});
	}
	
	@Override
	protected void nativeExit() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				exit();
			}
		});
	}
	
	/**
	 * These are implemented in native code, so the library providing them must be loaded before
	 * any of them runs.
	 */
	private native void payFinished(String productID,boolean success);
	
	private native void setPriceInfo(String id,String info);
	
	private native void exitUI();
	
	private native void exit();
	
	private void runOnGLThread(Runnable runnable){
		if (_runOnGLThreadMethod != null)
        {
			try {
				_runOnGLThreadMethod.invoke(_ccIns, runnable);
			} catch (Exception e) {
				Log.i("IAPControlCC", "could not find runOnGLThread method: " + e.getMessage());
			}
        }else{
			Log.i("IAPControlCC", "runOnGLThread method is null!");
		}
	}
}
