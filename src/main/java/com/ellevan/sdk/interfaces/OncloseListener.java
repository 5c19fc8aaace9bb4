package com.ellevan.sdk.interfaces;

/**
 * Called when an ad screen or ad view closes; isClose is true for every close.
 */
public interface OncloseListener {
	void onCloseListener(boolean isClose);
}
