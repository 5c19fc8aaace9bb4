package com.ellevan.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base pay controller: forwards purchases to the iPay from onCreatePay and queues engine callbacks
 * until Start is called.
 */
public abstract class IAPControl{
	protected static IAPControl instance = null; //实例化对象
	protected HashMap<String, String> skuInfo;   //价格列表
	protected iPay pay = null;
	protected Activity act = null;
	private ArrayList<Action> actionArrayList;
	private boolean isStart = false;    
	private boolean isDebugModel = false; //测试模式
	
	protected interface Action{
		void doAction();
	}
	
	/**
	 * onCreatePay runs inside this constructor, before subclass field initialisers, so overrides
	 * cannot rely on subclass fields. Each new controller overwrites instance.
	 */
	public IAPControl(){//创建一个支付平台
		pay = onCreatePay();
		instance = this; 
	}
	
	/**
	 * Must run before Start or any callback, since it creates the action queue; calling it again
	 * drops queued actions.
	 */
	public void init(Activity act){
		setAct(act);
		actionArrayList = new ArrayList<IAPControl.Action>();
	}
	
	/** create the pay object **/
	protected abstract iPay onCreatePay();
	/**
	 * add action to run when control start
	 * @param action action to run
	 */
	protected void addAction(Action action){
		actionArrayList.add(action);
	}
	
	/**
	 * notify the engine that the app exits
	 */
	protected abstract void nativeExit();
	
	protected abstract void nativePayFinished(String productID,boolean success);
	
	protected abstract void nativePriceInfo(HashMap<String,String> priceInfo);
	
	protected abstract void nativeShowExitUI();
	
	/**
	 * start the control
	 */
	public void Start(){
		// Set before runAction so callbacks arriving afterwards go straight to the engine.
		isStart = true;
		runAction();
	}
	
	/**
	 * buy product
	 * @param productID - parameter1
	 */
	public void Pay(final String productID){
		if(!isStart){
			showMsg("not start,call Start function first");
		}else
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pay.Pay(convertProductIDtoSDK(productID),new PayListen() {
					
					@Override
					public void PayFinished(String productID, boolean success) {
						IAPControl.this.onPayFinished(productID, success);
					}
				});
			}
		});
	}
	
	/**
	 * The result goes to payListen with the ID converted back to local form; nativePayFinished is
	 * not called.
	 */
	public void Pay(final String productID,final PayListen payListen){
		if(!isStart){
			showMsg("not start,call Start function first");
		}else
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pay.Pay(convertProductIDtoSDK(productID),new PayListen() {
					
					@Override
					public void PayFinished(String productID, boolean success) {
						payListen.PayFinished(convertProductIDtoLocal(productID), success);
					}
				});
			}
		});
	}
	
	public void showExitUI(){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pay.showExitUI();
			}
		});
		
	}
	
	/**
	 * query price info
	 * @param productID
	 * @return price string
	 */
	public String queryPriceInfo(String productID){
		// Returns an empty string, never null, when prices are unknown or the ID is absent.
		String ret = "";
		if(skuInfo!=null&&skuInfo.containsKey(productID)){
			ret = skuInfo.get(productID);
		}
		return ret;
	}
	
	
	/** get pay object **/
	public iPay getPay(){
		return pay;
	}
	
	public Activity getAct() {
		return act;
	}
	
	public void setAct(Activity act) {
		this.act = act;
	}
	
	/**
	 * set debug
	 * @param isDebug true - show message for debug
	 */
	public void setDebugModel(boolean isDebug){
		isDebugModel = isDebug;
	}
	/**
	 * show message on in act
	 * @param msg - parameter1
	 */
	public void showMsg(final String msg){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act,msg,Toast.LENGTH_SHORT).show();
				Log.i("IAPControl","showMsg:"+ msg);
			}
		});
	}
	
	/**
	 * show log when debug 
	 * @param msg - parameter1
	 */
	public void logMsg(String msg){
		if(isDebugModel){
			showMsg(msg);
		}
	}

	/** convert local productID to remote,you can offer a map to make it look better**/
	protected String convertProductIDtoSDK(String id){
		return id;
	}

	/** convert remote productID to local,you can offer a map to make it look better**/
	protected String convertProductIDtoLocal(String id){
		return id;
	}
	/** public callback for pay finished **/
	public void onPayFinished(final String productID,final boolean success){
		// Before Start, the result is queued and delivered in arrival order when Start runs.
		if(isStart){
			nativePayFinished(convertProductIDtoLocal(productID), success);
		}else{
			addAction(new Action() {
				@Override
				public void doAction() {
					nativePayFinished(convertProductIDtoLocal(productID), success);
				}
			});
			Log.i("IAPControl","not start");
		}
	}
	
	
	/** public callback for price info **/
	public void onPriceInfo(final HashMap<String, String> priceInfo){
		// Keys become local IDs and values are kept; skuInfo is replaced, not merged.
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		for(Map.Entry<String, String> item : priceInfo.entrySet()){
			hashMap.put(convertProductIDtoLocal(item.getKey()), item.getValue());
		}
		skuInfo = hashMap;
		if(isStart){
			nativePriceInfo(hashMap);
		}else{
			addAction(new Action() {
				@Override
				public void doAction() {
					nativePriceInfo(hashMap);
				}
			});
			Log.i("IAPControl","not start");
		}
	}
	
	public void onShowNativeExitUI(){
		nativeShowExitUI();
	}
	
	/** public callback for exit **/
	public void onExit(){
		pay.onExitApp();
		nativeExit();
	}
	
	private void runAction(){
		for(Action action:actionArrayList){
			action.doAction();
		}
		// Cleared after running so each queued action fires once.
		actionArrayList.clear();
	}
	
}
