package com.ellevan.sdk.main.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps the splash ad's image in the app's storage, so that a later launch can show it at once.
 */
public class DownLoadImage {
	private static final String FILE_NAME = "launch_ad_image";

	/**
	 * Downloads off the UI thread. The file is written under a temporary name and renamed when
	 * whole, so getLocalImage never gives a partial image.
	 */
	public static void downLoad(final Context context, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tmp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					if (!tmp.renameTo(new File(context.getFilesDir(), FILE_NAME)))
						Log.i("DownLoadImage", "could not save " + url);
				} catch (Exception e) {
					Log.i("DownLoadImage", "download failed: " + e);
					tmp.delete();
				}
			}
		}).start();
	}

	/** The saved image's path, or "" while none is saved. */
	public static String getLocalImage(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		return file.exists() ? file.getAbsolutePath() : "";
	}
}
