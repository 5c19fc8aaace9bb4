package com.ellevan.sdk.sdkcommon;

/**
 * The splash ad's settings, set by the host app once the SDK is initialised.
 */
public class AdConfig {
	/** True once the host app has initialised the SDK and set the fields below. */
	public static boolean IS_INIT_SDK = false;
	/** Whether the splash ad is shown at all. */
	public static boolean isLaunchAd = false;
	/** The splash ad's countdown, in seconds. */
	public static int launchTime = 5;
}
