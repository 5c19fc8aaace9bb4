package com.ellevan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. Values not stored read as the given default, or as 0 and "".
 */
public class LocalStorage {
	private static final String NAME = "ellevan_sdk";
	private SharedPreferences preferences;

	private LocalStorage(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Android keeps one SharedPreferences per name, so every instance shares the same values. */
	public static LocalStorage getInstance(Context context) {
		return new LocalStorage(context);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}
}
