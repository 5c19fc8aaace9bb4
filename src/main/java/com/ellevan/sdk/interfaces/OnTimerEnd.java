package com.ellevan.sdk.interfaces;

/**
 * Called on the UI thread when a TimerView's countdown reaches zero.
 */
public interface OnTimerEnd {
	void onTimerEdn(boolean isEnd);
}
