package com.ellevan.pay;

/**
 * Receives the product ID and outcome when a payment ends.
 */
public interface PayListen{
	/**
	 * pay finished callback for productID
	 * @param productID success productID
	 * @param success success
	 */
	void PayFinished(String productID, boolean success);
}
