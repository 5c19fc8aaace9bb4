/*
 * Builds the JSON body of an ad request: app id, package name, requested ad type, and the DEBUG
 * flag, which decides whether the server replies in plain or encrypted data.
 */
package com.ellevan.sdk.entity.requestparam;

import android.content.Context;

import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an ad request.
 */
public class AdParams {
	public static String toJson(Context context, int type) {
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UserData.getAppId());
			params.put("packageName", context.getPackageName());
			params.put("type", type);
			params.put("debug", Constants.DEBUG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
}
