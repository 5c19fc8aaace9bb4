/*
 * Decides whether to show a launch ad, then shows it or forwards to its link, and finally closes
 * the host Activity. loadViewContent gates on install age and on the SDK settings. When the SDK is
 * initialised it also requests fresh ad data; AdDataListener decodes the reply, stores it in
 * LocalStorage and downloads its image for a later launch. initView works from the stored ad: type
 * 1 shows the cached image with a TimerView countdown, type 3 opens the click URL with app
 * parameters added, and any other type closes. Every path ends in goBack, which sets the result
 * and notifies the listener.
 */
package com.ellevan.sdk.main.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ellevan.sdk.entity.AdEntity;
import com.ellevan.sdk.entity.parser.AdEntityParser;
import com.ellevan.sdk.entity.requestparam.AdParams;
import com.ellevan.sdk.http.HttpCallback;
import com.ellevan.sdk.http.HttpRequest;
import com.ellevan.sdk.interfaces.OnTimerEnd;
import com.ellevan.sdk.interfaces.OncloseListener;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.data.DownLoadImage;
import com.ellevan.sdk.main.data.UserData;
import com.ellevan.sdk.main.module.ADModel;
import com.ellevan.sdk.main.module.LoadData;
import com.ellevan.sdk.sdkcommon.AdConfig;
import com.ellevan.sdk.util.DESCoder;
import com.ellevan.sdk.util.LocalStorage;
import com.ellevan.sdk.util.MetricUtil;
import com.ellevan.sdk.util.Utility;
import com.ellevan.sdk.util.VUtils;

import java.net.URLEncoder;

public class LaunchView extends FrameLayout implements View.OnClickListener,
		OnTimerEnd {
	private final int launchImageId = 2000010;
	private FrameLayout mainContent;
	private ImageView launchImage;
	private String classPath;
	private TimerView timerView;
	Activity mActivity;
	private LocalStorage localStorage;
	private int launchTimer;
	private int adType;
	private WebView webView;
	OncloseListener oncloseListener;
	AdEntity.DataBean dataBean = null;
	/**
	 * Message 100003 ticks launchTimer down by one and re-posts itself a second later, calling
	 * goBack when the value is zero. For example, a start at 3 closes on the fourth message, three
	 * seconds after the first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100003) {
				if (launchTimer == 0) {
					handler.removeMessages(100003);
					goBack();
				} else {
					launchTimer -= 1;
					handler.sendEmptyMessageDelayed(100003, 1000);
				}
			}
		}

	};

	/**
	 * The context is cast, so it must be an Activity. The whole decision runs inside the
	 * constructor, so goBack may finish the Activity before this view is ever attached.
	 */
	public LaunchView(Context context, int type, OncloseListener listener) {
		super(context);
		mActivity = (Activity) context;
		adType = type;
		oncloseListener = listener;
		loadViewContent();
	}

	/**
	 * 加载两个数据的内容
	 */
	private void loadViewContent() {
		localStorage = LocalStorage.getInstance(mActivity);
		// isOpenAd returns true when no popup delay is stored or the app was installed too
		// recently, and then no ad is shown.
		if (isOpenAd(mActivity)) {
			goBack();
		} else {
			// When initialised, the current AdConfig flag and time are saved for launches where it
			// is not. A new ad is fetched for next time, and initView shows whatever was stored
			// earlier.
			if (AdConfig.IS_INIT_SDK) {
				if (!AdConfig.isLaunchAd) {
					goBack();
				} else {
					launchTimer = AdConfig.launchTime;
					localStorage.putBoolean("ISLAUNCHAD", AdConfig.isLaunchAd);
					localStorage.putInt("LASTLAUNCHADTIMER", AdConfig.launchTime);
					getAdData(adType);
					initView();
				}
			} else {
				// Without initialisation the last stored flag and timer are used, and an empty
				// stored content URL closes at once.
				boolean launchAd = localStorage.getBoolean("ISLAUNCHAD",
						false);
				if (launchAd) {
					dataBean = getDataBean();
					if (dataBean.getContentUrl().isEmpty()) {
						goBack();
					} else {
						launchTimer = localStorage.getInt("LASTLAUNCHADTIMER");
						initView();
					}
				} else {
					goBack();
				}
			}
		}
	}

	/**
	 * 关闭此界面
	 */
	private void goBack() {
		Intent intent = new Intent();
		// adType is used as the result code, so the caller gets back the type it asked for.
		mActivity.setResult(adType, intent);
		oncloseListener.onCloseListener(true);
		mActivity.finish();
	}

	private void getAdData(int type) {
		// Posts the JSON request built from the type to Constants.ADURL; the reply arrives in
		// AdDataListener.
		HttpRequest<AdEntity> postHttp = new HttpRequest<AdEntity>(mActivity,
				null, new AdEntityParser(), new AdDataListener(), 1);
		postHttp.execute(Constants.ADURL,
				AdParams.toJson(mActivity, type));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An image tap stops the countdown and closes first. It then posts click event 2 for the
		// stored id and opens the stored click URL with ACTION_VIEW.
		case launchImageId:
			timerView.stopProgress();
			goBack();
			ADModel adModel = new ADModel();
			adModel.setId(dataBean.getId());
			LoadData.postAdParams(mActivity, adModel, 2, 1);
			// 设置打开广点
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri clickUri = Uri.parse(dataBean.getClickUrl());
			intent.setData(clickUri);
			mActivity.startActivity(intent);
			mActivity.finish();
			break;
		}
	}

	@Override
	public void onTimerEdn(boolean isEnd) {
		goBack();
	}

	/**
	 * 展示广告界面
	 */
	private void initView() {
		// Reloads the stored ad into dataBean on every call.
		dataBean = getDataBean();
		if (dataBean.getContentUrl().isEmpty()) {
			goBack();
		} else {
			// Needs both a stored content URL and a downloaded local image file, because type 1
			// shows the file, not the URL.
			if (DownLoadImage.getLocalImage(mActivity).isEmpty()) {
				goBack();
				return;
			}
			switch (dataBean.getType()) {
			case 1:
				// 展示图片
				mainContent = new FrameLayout(mActivity);
				launchImage = new ImageView(mActivity);
				launchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				launchImage.setId(launchImageId);
				launchImage.setOnClickListener(this);
				mainContent.addView(launchImage, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// A 30 dp timer placed 10 dp from the top-left corner that counts launchTimer
				// seconds.
				LayoutParams timerParams = new LayoutParams(
						MetricUtil.getDip(mActivity, 30),
						MetricUtil.getDip(mActivity, 30));
				timerParams.setMargins(MetricUtil.getDip(mActivity, 10),
						MetricUtil.getDip(mActivity, 10), 0, 0);
				timerView = new TimerView(mActivity);
				timerView.setOnTimerEnd(this);
				timerView.setTimer(launchTimer);
				timerView.starProgress();
				mainContent.addView(timerView, timerParams);

				Picasso.with(mActivity)
						.load("file://" + DownLoadImage.getLocalImage(mActivity))
						.into(launchImage,new LoadPhotosCallback());
				this.addView(mainContent, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				break;
			case 3:
				// A click URL U becomes U?appId=<app id>&debug=<flag>&param=<URL-encoded package
				// name>, and the result is written back into dataBean.
				String url = dataBean.getClickUrl();
				String packageName = VUtils.getPakegeName(mActivity, "com.ellevan");
                String encodedPackage = URLEncoder.encode(packageName);
				String newUrl = url + "?appId=" + UserData.getAppId() + "&debug=" + Constants.DEBUG + "&param=" + encodedPackage;
				dataBean.setClickUrl(newUrl);
				// Closes first, then starts the link in a new task from the still-valid Activity.
				goBack();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri clickUri = Uri.parse(dataBean.getClickUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(clickUri);
				mActivity.startActivity(intent);
				break;
			default:
				goBack();
				break;
			}
		}
	}

	private void saveLastData(AdEntity.DataBean bean) {
		// These keys are the ones getDataBean reads back on the next launch.
		localStorage.putInt("TYPE", bean.getType());
		localStorage.putString("ID", bean.getId());
		localStorage.putString("CONTENTURL", bean.getContentUrl());
		localStorage.putString("CLICKURL", bean.getClickUrl());
	}

	/**
	 * Rebuilds an ad bean from the four stored keys.
	 */
	private AdEntity.DataBean getDataBean() {
		AdEntity.DataBean data = new AdEntity.DataBean();
		localStorage = LocalStorage.getInstance(mActivity);
		// A missing TYPE defaults to -1, which initView's default case closes.
		data.setType(localStorage.getInt("TYPE", -1));
		data.setContentUrl(localStorage.getString("CONTENTURL"));
		data.setClickUrl(localStorage.getString("CLICKURL"));
		data.setId(localStorage.getString("ID"));
		return data;
	}

	/**
	 * Returns false, meaning show the ad, only once the minutes since first install reach
	 * POPUPTIME. For example, POPUPTIME 60 and an install 45 minutes ago give true, so the ad is
	 * skipped. A missing POPUPTIME or a failed package lookup also returns true.
	 */
	private static boolean isOpenAd(Context ctx) {
		LocalStorage localStorage = LocalStorage.getInstance(ctx);
		int popupTime = localStorage.getInt("POPUPTIME", -1);
		if (popupTime == -1) {
			return true;
		}
		PackageManager pm = ctx.getApplicationContext().getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			long firstInstallTime = pinfo.firstInstallTime;
			long minutesSinceInstall = (System.currentTimeMillis() - firstInstallTime) / 1000 / 60;
			if (minutesSinceInstall >= popupTime) {
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	private class AdDataListener implements HttpCallback<AdEntity> {
		@Override
		public void onSuccess(AdEntity object) {
			// The reply replaces the stored ad, not the one on show.
			AdEntity.DataBean bean = dataBean;
			Gson gson = new Gson();
			// When DEBUG is 1 the data is re-serialised to JSON as it arrived; otherwise it is
			// treated as an encrypted string and decrypted by DESCoder. With empty data, bean
			// keeps the dataBean field's value.
			if (!Utility.isEmpty(object.getData())) {
				String response = "";
				if (Constants.DEBUG == 1) {
					response = gson.toJson(object.getData());
				} else {
					response = DESCoder.decryptoPriAndPub(mActivity,
							(String) object.getData());
				}
				bean = gson.fromJson(response, AdEntity.DataBean.class);
			}
			saveLastData(bean);
			// Downloads the content image so that DownLoadImage.getLocalImage can find it on a
			// later launch.
			DownLoadImage.downLoad(mActivity, bean.getContentUrl());
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
		}
	}

	public void setCloseListner(OncloseListener oncloseListener) {
		this.oncloseListener = oncloseListener;
	}

	/**
	 * Display event 1 is posted only after the cached image loads, and a load error closes the
	 * view.
	 */
	class LoadPhotosCallback implements com.squareup.picasso.Callback {

		@Override
		public void onSuccess() {
			ADModel adModel = new ADModel();
			adModel.setId(dataBean.getId());
			LoadData.postAdParams(mActivity, adModel, 1, 1);
		}

		@Override
		public void onError() {
			goBack();
		}

	}
}
