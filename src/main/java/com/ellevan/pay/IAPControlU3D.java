/*
 * Sends payment results, price lists and exit requests to Unity as string messages. Each message
 * goes to the game object IAPManager, under a method name matching the callback. init finds
 * UnityPlayer.UnitySendMessage by reflection. Each callback formats its data into one string and
 * sends it through that method.
 */
package com.ellevan.pay;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过UnitySendMessage回调Unity层
 *
 */
public abstract class IAPControlU3D extends IAPControl {
	private Method _unitySendMessageMethod = null;
	
	@Override
	public void init(Activity act) {
		super.init(act);
		try {
			Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage",String.class, String.class, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void nativePayFinished(String productID,boolean success) {
		// The message is encoded as id;flag, e.g. a successful "gem1" gives "gem1;true".
		String ret = productID+";"+success;
		UnitySendMessage("IAPManager", "nativePayFinished", ret);
	}
	
	@Override
	protected void nativePriceInfo(HashMap<String, String> priceInfo) {
		// Each entry appends key:value;, so {a=1, b=2} becomes "a:1;b:2;" in HashMap iteration
		// order, and an empty map sends "".
		String info = "";
		for(Map.Entry<String,String> item:priceInfo.entrySet()){
			info += item.getKey() +":"+item.getValue()+";";
		}		
		UnitySendMessage("IAPManager", "nativePriceInfo", info);
	}
	
	@Override
	protected void nativeShowExitUI() {
		UnitySendMessage("IAPManager", "nativeShowExitUI", "");
	}
	
	@Override
	protected void nativeExit() {
		UnitySendMessage("IAPManager", "nativeExit", "");
	}
	
	/**
	 * A failed invoke logs and returns early. Otherwise the message is logged as sent, even when
	 * the method was never found.
	 */
	private void UnitySendMessage(String gameObject, String methodName, String message){
		if(_unitySendMessageMethod!=null){
			try {
				// UnitySendMessage is static, so the receiver is null.
				_unitySendMessageMethod.invoke(null, gameObject, methodName, message);
			} catch (Exception e) {
				Log.i("IAPControlU3D", "could not find UnitySendMessage method: "+ e.getMessage());
				return;
			}
		}else{
			Log.i("IAPControlU3D", "UnitySendMessage method is null!");
		}
		Log.i("IAPControlU3D", "UnitySendMessage: " + gameObject + ", " + methodName + ", " + message);
	}
}
