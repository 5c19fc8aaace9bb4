package com.ellevan.sdk.http;

/**
 * Result of an HttpRequest, delivered on the UI thread.
 */
public interface HttpCallback<T> {
	void onSuccess(T object);

	void onFailure(int errorCode, String errorMsg);
}
