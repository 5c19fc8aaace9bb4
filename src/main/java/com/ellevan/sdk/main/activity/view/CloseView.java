/*
 * Draws the close button as a dark grey disc with a white X. It is sized by the view's smaller
 * side, so it stays round in a non-square view.
 */
package com.ellevan.sdk.main.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The close control: a dark disc with a white cross.
 */
public class CloseView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloseView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float half = size / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(half, half, half, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size / 8);
		// The arms run from 30% to 70% of the size. For a 40 px view that is 12 to 28 px, with 5
		// px strokes.
		float inset = size * 0.3f;
		canvas.drawLine(inset, inset, size - inset, size - inset, paint);
		canvas.drawLine(size - inset, inset, inset, size - inset, paint);
	}
}
