/*
 * Draws a circular countdown badge: a grey ring, a blue arc for the share of time left, a white
 * disc, and the seconds left followed by "S". starProgress runs a worker thread that lowers
 * timeLeft every mSpeed milliseconds, updates the label and arc, and calls postInvalidate. At zero
 * the thread posts OnTimerEnd.onTimerEdn through handler. setTimer should come before
 * starProgress, because with timeLeft at 0 the thread ends immediately.
 */
package com.ellevan.sdk.main.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ellevan.sdk.interfaces.OnTimerEnd;
import com.ellevan.sdk.util.VUtils;

public class TimerView extends View {
	/**
	 * Created on the constructing thread, so end callbacks run on that thread's looper.
	 */
	Handler handler = new Handler();
	private OnTimerEnd onTimerEnd;
	private Paint mPaint;
	private int mFirstColor;
	private int mSecondColor;
	private int mCircleWidth;
	private volatile MyThread myThread;
	private String timeLabel;
	private float textSize;
	private float timeLeft;
	private int mSpeed;
	private float totalTime;
	/**
	 * Shared between the UI thread and the worker thread, hence volatile.
	 */
	private volatile boolean isContinue = true;
	private float mProgress;
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// A thread keeps looping only while it is the most recently started one and isContinue
			// is true.
			while (isContinue && myThread == this) {
				if (timeLeft != 0) {
					timeLeft -= 1;
					timeLabel = String.valueOf(timeLeft);
					// timeLeft is a float, so String.valueOf gives e.g. "4.0"; dropping two
					// characters leaves "4". Whole values below 10^7 are needed to keep the ".0"
					// form.
					timeLabel = timeLabel.substring(0, timeLabel.length() - 2);
					// fraction is the share of time left. With totalTime 5, the first tick leaves
					// timeLeft 4, giving 0.8 and a 288-degree arc that shrinks to 0 at the end.
					float fraction = timeLeft / totalTime;
					Log.v("watch", "timeLeft:" + timeLeft);
					Log.v("watch", "fraction:" + fraction);
					mProgress = fraction * 360;
					Log.v("watch", "mProgress:" + mProgress);
					postInvalidate();
					try {
						Thread.sleep(mSpeed);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// With no listener set, the thread simply ends.
					if (onTimerEnd != null)
						handler.post(new Runnable() {
							@Override
							public void run() {
								onTimerEnd.onTimerEdn(true);
							}
						});
					break;
				}
			}
		}
	}

	public TimerView(Context context) {
		super(context);
		mPaint = new Paint();
		setDefaultConfig(context);
	}

	public void setfristColor(int color) {
		mFirstColor = color;
	}

	public void setSecondColor(int color) {
		mSecondColor = color;
	}

	public void setmCircleWidth(int width) {
		mCircleWidth = width;
	}

	public void setTimerTextSize(float size) {
		textSize = size;
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	/**
	 * Sets both the total and the remaining time, and shows the label as whole seconds.
	 */
	public void setTimer(int timer) {
		totalTime = timer;
		timeLeft = timer;
		timeLabel = String.valueOf(timer);
	}

	/**
	 * The worker sees the flag at its next loop check, after its current sleep, and then exits
	 * without firing the end callback.
	 */
	public void stopProgress() {
		isContinue = false;
	}

	public void starProgress() {
		// Each call starts another thread; the one it replaces stops after its current sleep.
		isContinue = true;
		myThread = new MyThread();
		myThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置字体部分的参数
		mPaint.setStrokeWidth(0);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 整个View的中心位置
		int centre = getWidth() / 2;
		// 画圆弧的半径R，这里的圆与圆弧是同一个圆心
		int radius = centre - mCircleWidth / 2;
		float timerTextWidth = mPaint.measureText(timeLabel + "S");

		// 设置圆环的参数
		mPaint.setStrokeWidth(mCircleWidth);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		// 总共的圆环
		mPaint.setColor(mFirstColor);
		canvas.drawCircle(centre, centre, radius, mPaint);
		// 走过部分圆弧
		mPaint.setColor(mSecondColor);
		// Starts at the top (-90 degrees) and sweeps mProgress degrees clockwise.
		canvas.drawArc(oval, -90, mProgress, false, mPaint);
		// 实心的圆
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		// A white disc 5 px inside the ring radius fills the middle behind the text.
		canvas.drawCircle(centre, centre, radius-5, mPaint);
		// 画字体
		mPaint.setColor(Color.BLACK);
		// x centres the text by its measured width, and y adds half the text size so the baseline
		// sits roughly at mid-height.
		canvas.drawText(timeLabel + "S", centre - timerTextWidth / 2, centre
				+ textSize / 2, mPaint);
		super.onDraw(canvas);
	}

	/**
	 * Defaults are a gray ring with a blue arc, a 5 dp stroke, 13 dp text and one tick every 1000
	 * ms.
	 */
	private void setDefaultConfig(Context context) {
		mFirstColor = Color.GRAY;
		mSecondColor = Color.BLUE;
		mCircleWidth = VUtils.dip2px(context, 5);
		textSize = VUtils.dip2px(context, 13);
		mSpeed = 1000;
	}

	public void setOnTimerEnd(OnTimerEnd onTimerEnd) {
		this.onTimerEnd = onTimerEnd;
	}

}
