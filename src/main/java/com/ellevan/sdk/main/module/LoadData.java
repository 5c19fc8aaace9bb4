/*
 * Sends a fire-and-forget report to the ad server. It builds a JSON body from the app id, package
 * name, ad id, action and count, then POSTs it to Constants.ADURL with no progress view. Failures
 * are only logged.
 */
package com.ellevan.sdk.main.module;

import android.content.Context;
import android.util.Log;

import com.ellevan.sdk.http.HttpCallback;
import com.ellevan.sdk.http.HttpRequest;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the ad server: action 1 is an ad shown, 2 an ad clicked; count is how many times.
 */
public class LoadData {
	public static void postAdParams(Context context, ADModel adModel, int action, int count) {
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UserData.getAppId());
			params.put("packageName", context.getPackageName());
			params.put("id", adModel.getId());
			params.put("action", action);
			params.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parser returns the reply unchanged, so any 200 reply, even an empty one, counts as
		// success.
		new HttpRequest<String>(context, null, new HttpRequest.Parser<String>() {
			@Override
			public String parse(String reply) {
				return reply;
			}
		}, new HttpCallback<String>() {
			@Override
			public void onSuccess(String object) {
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Log.i("LoadData", "report failed: " + errorCode + " " + errorMsg);
			}
		}, HttpRequest.POST).execute(Constants.ADURL, params.toString());
	}
}
