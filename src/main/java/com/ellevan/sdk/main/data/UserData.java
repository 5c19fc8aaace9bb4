package com.ellevan.sdk.main.data;

/**
 * The app's identity on the ad server, set by the host app.
 */
public class UserData {
	public static String APPID = "";

	public static String getAppId() {
		return APPID;
	}
}
