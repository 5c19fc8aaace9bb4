/*
 * Base for pay backends; each keeps the IAPControl it reports back to.
 */
package com.ellevan.pay;

public abstract class iPay {
	protected IAPControl iapControl = null;
	
	public iPay (IAPControl iapControl){
		this.iapControl = iapControl;
	}
	
	abstract protected void Pay(String productID,PayListen payListen);
	
	abstract protected void showExitUI();
	
	abstract protected void onExitApp();
}
