package com.ellevan.sdk.util;

public class Utility {
	/** True for null and for an empty string. */
	public static boolean isEmpty(Object object) {
		return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
	}
}
