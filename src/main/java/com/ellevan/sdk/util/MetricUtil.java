package com.ellevan.sdk.util;

import android.content.Context;

public class MetricUtil {
	/** dip in pixels on this screen. */
	public static int getDip(Context context, int dip) {
		return VUtils.dip2px(context, dip);
	}
}
