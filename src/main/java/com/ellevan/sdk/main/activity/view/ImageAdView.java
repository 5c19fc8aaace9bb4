/*
 * Shows one ad image with a small close control and reports ad events. The constructors that take
 * an ADModel build the view tree at once. initView starts a Picasso load of the content URL
 * through this class's rounded-corner transform. When the load succeeds, LoadImageCallback reveals
 * the close control, posts a display event and notifies the OnLoaded listener. A tap on the image
 * posts a click event and opens the click URL, and a tap on either view reports to the
 * OncloseListener; upViewDatda and refreshLayout rebuild the tree.
 */
package com.ellevan.sdk.main.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ellevan.sdk.interfaces.OnLoaded;
import com.ellevan.sdk.interfaces.OncloseListener;
import com.ellevan.sdk.main.module.ADModel;
import com.ellevan.sdk.main.module.LoadData;
import com.ellevan.sdk.util.MetricUtil;
import com.ellevan.sdk.util.VUtils;

public class ImageAdView extends RelativeLayout implements View.OnClickListener,
		Transformation {
	Handler handler = new Handler();
	private Context context;
	private RelativeLayout contentLayout;
	private RelativeLayout.LayoutParams closeParams;
	private OnLoaded onLoaded;
	/**
	 * Fixed ids let onClick tell the image and the close control apart in its switch, so the two
	 * values must differ.
	 */
	private final int adImageId = 400000;
	private final int closeIvId = 400001;
	private ImageView adImage, closeIv;
	private ADModel adModel;
	OncloseListener listener;
	private CloseView closeView;
	private int sourceWidth, sourceHeight;

	public ImageAdView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Builds the view immediately, so adModel must be non-null here; the one-argument constructor
	 * builds nothing until upViewDatda supplies a model.
	 */
	public ImageAdView(Context context, ADModel adModel) {
		super(context);
		this.context = context;
		this.adModel = adModel;
		initView();
		initEvent();
	}

	public ImageAdView(Context context, ADModel adModel,
			OncloseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.adModel = adModel;
		initView();
		initEvent();
	}

	/**
	 * Swaps in a new ad: cancels any pending Picasso load into the current image, removes the
	 * previous content layout, then builds a fresh tree for the new model.
	 */
	public void upViewDatda(ADModel adModel) {
		this.adModel = adModel;
		if (contentLayout != null) {
			Picasso.with(context).cancelRequest(adImage);
			removeView(contentLayout);
		}
		initView();
		initEvent();
	}

	public void setOnLoaded(OnLoaded onLoaded) {
		this.onLoaded = onLoaded;
	}

	/**
	 * Nests a centred wrap-content layout inside a full-size one, adds the image and then the
	 * close control so the control draws above the image, and starts the load. The adImage and
	 * closeView fields always point at the most recently built views.
	 */
	private void initView() {
		contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(contentLayout, contentParams);

		RelativeLayout viewContent = new RelativeLayout(context);
		RelativeLayout.LayoutParams viewContentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(viewContent, viewContentParams);

		adImage = new ImageView(context);
		adImage.setId(adImageId);

		int horizontalPadding = MetricUtil.getDip(context, 20);
		adImage.setPadding(horizontalPadding, 0, horizontalPadding, 0);

		adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		viewContent.addView(adImage, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		closeView = new CloseView(context);
		// The close control stays invisible until LoadImageCallback.onSuccess, so it can only be
		// tapped once the ad image is showing.
		closeView.setVisibility(View.INVISIBLE);
		closeView.setId(closeIvId);
		closeView.setOnClickListener(this);
		// A 15 dp square with no layout rules, so it sits at the top-left corner of the centred
		// container.
		closeParams = new LayoutParams(VUtils.dip2px(context, 15),
				VUtils.dip2px(context, 15));
		viewContent.addView(closeView, closeParams);

		// transform(this) runs each loaded bitmap through this class's transform before it reaches
		// adImage.
		Picasso.with(context).load(adModel.getContentUrl()).transform(this)
				.into(adImage, new LoadImageCallback());
		adImage.setOnClickListener(this);
	}

	/**
	 * 初始化事
	 */
	private void initEvent() {
	}

	@Override
	public void onClick(View v) {
		// An image tap calls VUtils.changeNetWork, reports a close and then opens the ad; a tap on
		// the close control only reports a close. Both pass true.
		switch (v.getId()) {
		case adImageId:
			VUtils.changeNetWork(context);
			listener.onCloseListener(true);
			openAd();
			break;
		case closeIvId:
			listener.onCloseListener(true);
			break;
		default:
			break;
		}
	}

	public void setCloseListener(OncloseListener listener) {
		this.listener = listener;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Draws a filled rounded rectangle as a mask, then SRC_ATOP paints the source only where
		// the mask is opaque. Corner radii are 1/50 of each side, e.g. 500x300 gives 10 and 6 px;
		// integer division makes sides under 50 px square.
		sourceWidth = source.getWidth();
		sourceHeight = source.getHeight();
		Bitmap output = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paintColor = new Paint();
		paintColor.setAntiAlias(true);
		paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);

		RectF rectF = new RectF(new Rect(0, 0, sourceWidth, sourceHeight));

		canvas.drawRoundRect(rectF, sourceWidth / 50, sourceHeight / 50,
				paintColor);

		Paint paintImage = new Paint();
		paintImage.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(source, 0, 0, paintImage);
		// Picasso's Transformation contract expects the source to be recycled when a different
		// bitmap is returned.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Picasso adds this key to the cache key of transformed results, so all ImageAdView
		// instances share one.
		return "roundcorner";
	}

	/**
	 * On error nothing happens, so the close control stays hidden and neither the display event
	 * nor OnLoaded fires.
	 */
	class LoadImageCallback implements Callback {

		@Override
		public void onSuccess() {
			closeView.setVisibility(View.VISIBLE);
			// Posts the display event, event code 1; openAd posts code 2 for a click.
			LoadData.postAdParams(context, adModel, 1, 1);
			if (onLoaded != null)
				onLoaded.onLoaded(ImageAdView.this);
		}

		@Override
		public void onError() {
		}

	}

	/**
	 * Opens the click URL with whatever handles ACTION_VIEW; NEW_TASK lets this start from a
	 * non-Activity context. The click event is posted afterwards.
	 */
	public void openAd() {
		// 设置打开广点
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri clickUri = Uri.parse(adModel.getClickUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(clickUri);
		context.startActivity(intent);
		LoadData.postAdParams(context, adModel, 2, 1);
	}

	/**
	 * Does nothing before the first build; otherwise it empties the current content layout and
	 * runs a full initView with the current adModel.
	 */
	public void refreshLayout() {
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			initView();
		}
	}
}
