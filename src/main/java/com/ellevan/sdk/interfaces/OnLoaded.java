package com.ellevan.sdk.interfaces;

import com.ellevan.sdk.main.activity.view.ImageAdView;

/**
 * Called once an ImageAdView has shown its image.
 */
public interface OnLoaded {
	void onLoaded(ImageAdView view);
}
