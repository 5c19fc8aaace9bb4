package com.ellevan.sdk.main.data;

/**
 * Settings of the ad client, set by the host app before an ad screen starts.
 */
public class Constants {
	/** The ad server's address: ad requests and the show and click reports go here. */
	public static String ADURL = "";
	/** 1: the server sends plain data; otherwise the data is encrypted (see DESCoder). */
	public static int DEBUG = 0;
}
