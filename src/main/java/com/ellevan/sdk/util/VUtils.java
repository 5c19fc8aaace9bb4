package com.ellevan.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class VUtils {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** The app's package name, or defaultName where the context gives none. */
	public static String getPakegeName(Context context, String defaultName) {
		String name = context.getPackageName();
		return Utility.isEmpty(name) ? defaultName : name;
	}

	/**
	 * Before an ad opens in the browser: with no network connected, opens the network settings so
	 * that the user can connect. Returns whether a network is connected.
	 */
	public static boolean changeNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}
}
