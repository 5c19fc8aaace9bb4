package com.ellevan.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The ad server's encryption: its data is DES (ECB, PKCS5 padding) in Base64, under the key that
 * the app's manifest gives as meta-data DES_KEY.
 */
public class DESCoder {
	public static final String KEY_NAME = "DES_KEY";

	/** The decrypted text, or "" where there is no key or the data does not decrypt. */
	public static String decryptoPriAndPub(Context context, String data) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String key = metaData == null ? null : metaData.getString(KEY_NAME);
			if (key == null) {
				Log.i("DESCoder", "no " + KEY_NAME + " meta-data");
				return "";
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Log.i("DESCoder", "decrypt failed: " + e);
			return "";
		}
	}
}
