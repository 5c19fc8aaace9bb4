/*
 * Shows toasts and one shared, indeterminate, non-cancelable progress dialog on the activity that
 * SpendControl holds. Each change is posted to that activity's UI thread, so callers on any thread
 * can use these methods.
 */
package com.XiYou.ArcadeRaiden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * The dialogs that the engine asks for, shown on the game's activity on the UI thread.
 */
public class DialogControl {
	/**
	 * Reused from call to call, and rebuilt when its owner is no longer the current activity, so
	 * it appears on the current game activity.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Looked up on each call, so it follows SpendControl's current activity. The SpendControl
	 * instance must exist before any of these methods run.
	 */
	private static Activity getActivity() {
		return SpendControl.getInstance().getAct();
	}

	public static void showToastDialog(final String text) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowProgressDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null || progressDialog.getOwnerActivity() != getActivity()) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setOwnerActivity(getActivity());
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
			}
		});
	}

	public static void HideProgressDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding before any dialog exists, or while none is showing, does nothing.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}
}
