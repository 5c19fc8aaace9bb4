/*
 * Hosts a LaunchView splash ad in a full-screen window with no title, shown even over the lock
 * screen. The ad type comes from the "type" extra (-1 when absent), and the activity passes itself
 * to the view as its close listener; the view finishes the activity itself.
 */
package com.ellevan.sdk.main.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ellevan.sdk.interfaces.OncloseListener;

public class LaunchActivity extends Activity implements OncloseListener {

	private int adType;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		adType = intent.getIntExtra("type", -1);
		className = intent.getStringExtra("CLASSNAME");

		// The window feature and flags come before super.onCreate and setContentView, because
		// requestWindowFeature must run before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		/**
		 * 在此请获取广告数据
		 */
		LaunchView launchView = new LaunchView(LaunchActivity.this, adType,
				this);
		setContentView(launchView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Left empty so the back key cannot leave the splash; only LaunchView's exit paths finish it.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Nothing to do here, because LaunchView calls finish itself right after this notification.
	 */
	@Override
	public void onCloseListener(boolean isClose) {

	}
}
