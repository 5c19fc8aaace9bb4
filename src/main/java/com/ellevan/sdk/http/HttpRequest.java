/*
 * Runs one HTTP request as an AsyncTask. The optional progress view is shown before the request
 * and closed after it. The background step fetches the URL, or posts the UTF-8 JSON body when
 * method is POST, then reads the whole reply and parses it. A non-null result goes to onSuccess.
 * Otherwise the errorCode and errorMsg stored on the worker thread go to onFailure, which
 * AsyncTask runs after doInBackground.
 */
package com.ellevan.sdk.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ellevan.sdk.main.activity.view.ProgressView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request off the UI thread, parses the reply and calls back on the UI thread.
 * execute(url, body): with method POST the body is posted, otherwise the url is fetched.
 */
public class HttpRequest<T> extends AsyncTask<String, Void, T> {
	/**
	 * Any other method value only fetches the URL, and params[1] is not read.
	 */
	public static final int POST = 1;
	private static final int TIMEOUT = 10000;

	private ProgressView progressView;
	private Parser<T> parser;
	private HttpCallback<T> callback;
	private int method;
	private int errorCode;
	private String errorMsg;

	public interface Parser<T> {
		T parse(String reply) throws Exception;
	}

	public HttpRequest(Context context, ProgressView progressView, Parser<T> parser,
			HttpCallback<T> callback, int method) {
		this.progressView = progressView;
		this.parser = parser;
		this.callback = callback;
		this.method = method;
	}

	@Override
	protected void onPreExecute() {
		if (progressView != null)
			progressView.show();
	}

	@Override
	protected T doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (method == POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(params[1].getBytes("UTF-8"));
				out.close();
			}
			errorCode = conn.getResponseCode();
			// Any status other than 200 is a failure with the server's code, including other 2xx
			// codes such as 201.
			if (errorCode != HttpURLConnection.HTTP_OK) {
				errorMsg = conn.getResponseMessage();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				reply.write(buf, 0, n);
			}
			in.close();
			T result = parser.parse(reply.toString("UTF-8"));
			// A null parse result reaches onFailure with code 200.
			if (result == null) {
				errorMsg = "empty reply";
			}
			return result;
		} catch (Exception e) {
			Log.i("HttpRequest", "request failed: " + e);
			// -1 marks a failure with no HTTP status: bad URL, timeout, I/O or parser exception.
			errorCode = -1;
			errorMsg = e.toString();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (progressView != null)
			progressView.close();
		if (result != null) {
			callback.onSuccess(result);
		} else {
			callback.onFailure(errorCode, errorMsg);
		}
	}
}
