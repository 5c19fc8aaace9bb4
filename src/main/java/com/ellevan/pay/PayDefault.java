/*
 * A pay backend without a store: each Pay call reports the outcome set by init at once. showExitUI
 * hands back to the control's native exit UI.
 */
package com.ellevan.pay;

public class PayDefault extends iPay {
	private boolean isPaySuccess = false; 
	
	public PayDefault(IAPControl control) {
		super(control);
	}
	
	public void init(boolean isSuccess){
		isPaySuccess = isSuccess;
	}

	@Override
	protected void Pay(String productID, PayListen payListen) {
		payListen.PayFinished(productID, isPaySuccess);
	}

	@Override
	protected void showExitUI() {
		iapControl.onShowNativeExitUI();
	}

	@Override
	protected void onExitApp() {
		
	}

}
