/*
 * Wraps the Google Play In-app Billing v3 service behind static methods that share one set of
 * static state. init binds the service; once connected it checks billing support, then on a
 * background thread fetches details for the configured product IDs, hands them to a listener and
 * consumes any purchases already owned. Pay gets a buy intent for productId[type] and launches it;
 * the host activity must forward its onActivityResult here, which parses the purchase and consumes
 * it on a new thread. Results reach the listener saved in mPayInfo, or the init listener by
 * product index. UI work is posted through a Handler created in init, so init must run on a thread
 * with a Looper before any other call.
 */
package com.ellevan.pay.libgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayControl {

	/**
	 * Set when the connection comes up and cleared on disconnect, so it is non-null only while
	 * bound.
	 */
	private static IInAppBillingService mService = null;
	private static ServiceConnection mServiceConn = null;

	private static Context mContext;
	private static Activity mAct;
	private static Handler mHandler;

	private static SkuDetailsListen skuDetailsListen = null;
	private static PayFinishedListen payFinishedListen = null;

	/**
	 * Passed to startIntentSenderForResult and matched in onActivityResult to recognise the
	 * billing result.
	 */
	private static int mRequestCode = 20161207;
	private static int VERSION = 3;
	/**
	 * isInit stops a second bind; isInitSuccess gates pay and becomes true only after billing
	 * support is confirmed.
	 */
	private static boolean isInit = false;
	private static boolean isInitSuccess = false;
	private static ProgressDialog mProgress = null;

	private static ArrayList<SkuDetails> skuDetailsArrayList = new ArrayList<SkuDetails>();

	/**
	 * An index into this array is the "type" that Pay takes and that listeners receive.
	 */
	private static String[] productId = new String[0];
	private static String ITEM_TYPE_INAPP = "inapp";
	/**
	 * When false, showError and alert show nothing.
	 */
	private static Boolean mDebug = false;

	public static void init(Activity activity, String[] product,
			PayFinishedListen payFinished) {
		// Later calls return early, so the products and listener from the first call stay until
		// the service disconnects.
		if (isInit)
			return;
		isInit = true;

		productId = product;
		payFinishedListen = payFinished;
		mHandler = new Handler();
		mContext = activity.getApplicationContext();
		mAct = activity;

		// 初始化google支付service连接
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing both flags lets a later init bind again; until then pay returns false.
				mService = null;
				isInitSuccess = false;
				isInit = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// A result of 0 is the billing OK code; any other code is shown through
					// showError.
					int response = mService.isBillingSupported(VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == 0) {
						isInitSuccess = true;
						// initProduct starts its own thread, so this callback returns at once.
						initProduct();
					} else {
						isInitSuccess = false;
						showError(response);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					alert(e.toString());
					isInitSuccess = false;
				}
				if (!isInitSuccess)
					showToast("init InAppBillingService fail");
			}
		};

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binds only if some service matches the intent; otherwise isInitSuccess stays false and
		// every Pay reports failure at once.
		if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0)
				.isEmpty()) {
			mContext.bindService(serviceIntent, mServiceConn,
					Context.BIND_AUTO_CREATE);
		} else {
			showToast("Billing service unavailable on device.");
			isInitSuccess = false;
		}
	}

	// 移除服务
	public static void unbindService() {
		// Unbinds only while connected; isInit is not reset here, so a later init returns early
		// unless onServiceDisconnected has run.
		if (mService != null)
			if (mServiceConn != null)
				mContext.unbindService(mServiceConn);

	}

	// 获取product信息，生成SkuDetails数组
	private static void initProduct() {
		final ArrayList<String> skuList = new ArrayList<String>();
		// Empty IDs are left out of the query, but Pay still indexes the full productId array.
		for (int i = 0; i < productId.length; i++) {
			if (!productId[i].isEmpty() && !productId[i].equals("")) {
				skuList.add(productId[i]);
			}
		}
		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// getSkuDetails is a blocking remote call, so it runs off the thread that delivered
		// onServiceConnected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle skuDetails = mService.getSkuDetails(VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP,
							querySkus);

					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> responseList = skuDetails
								.getStringArrayList("DETAILS_LIST");
						// Each entry is a JSON string; results are appended to the shared list,
						// which is never cleared, and the listener gets that same list on this
						// background thread.
						for (String thisResponse : responseList) {
							SkuDetails sku = new SkuDetails();
							JSONObject object = new JSONObject(thisResponse);
							sku.productId = object.getString("productId");
							sku.price = object.getString("price");
							sku.price_amount_micros = object
									.getInt("price_amount_micros");
							sku.price_currency_code = object
									.getString("price_currency_code");
							sku.type = object.getString("type");
							sku.title = object.getString("title");
							sku.description = object.getString("description");
							skuDetailsArrayList.add(sku);
						}
						if (skuDetailsListen != null)
							skuDetailsListen.skuDetails(skuDetailsArrayList);
					} else {
						showError(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					alert(e.toString());
					showToast("product info fail");
				}
				// Runs whether or not the detail query succeeded, on this same thread.
				checkPay(null);
			}
		}).start();
	}

	// 查询已购买但未消耗的商品并逐个消耗
	private static void checkPay(String continuationToken) {
		// Pages through owned purchases: a null token starts at the first page, each item is
		// consumed, and a returned continuation token leads to a recursive call for the next page.
		try {
			Bundle ownedItems = mService.getPurchases(VERSION,
					mContext.getPackageName(), ITEM_TYPE_INAPP,
					continuationToken);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String token = ownedItems
						.getString("INAPP_CONTINUATION_TOKEN");

				// The two lists are parallel and are paired by index.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String sku = ownedSkus.get(i);
					JSONObject jo = new JSONObject(purchaseData);
					String purchaseToken = jo.getString("purchaseToken");
					// With no pending Pay, consumePurchase reports success to the init listener
					// using getTypeByID(sku), which is -1 for an unknown ID.
					consumePurchase(purchaseToken, sku);
				}
				if (token != null)
					checkPay(token);
			} else {
				showError(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			alert(e.toString());
		}
	}

	/**
	 * 支付购买商品
	 * @param type 
	 * 购买商品 type index
	 * @param act 
	 * 传入当前需要支付界面的上下文
	 */
	public static void Pay(int type, Activity act) {
		// Without a listener from init, this overload does nothing and calls back nothing.
		if (payFinishedListen != null)
			Pay(type, act, payFinishedListen);
	}

	/**
	 * 支付购买商品
	 * @param type 
	 * 购买商品 type index
	 * @param act 
	 * 传入当前需要支付界面的上下文
	 * @param listen 
	 * 支付结果回掉接口
	 */
	public static void Pay(int type, Activity act, PayFinishedListen listen) {
		PayInfo info = new PayInfo();
		info.listen = listen;
		info.type = type;
		// Saved before the buy flow so onActivityResult and consumePurchase know whom to report
		// to; a newer Pay call replaces it.
		mPayInfo = info;
		// false means billing is not ready or the buy request failed, and is reported at once.
		if (!pay(type, act, ""))
			listen.payFinished(type, false);
	}

	private static boolean pay(int type, Activity act, String developerPayload) {
		boolean ret = false;
		if (isInitSuccess) {
			try {
				mAct = act;
				Bundle buyIntentBundle = mService.getBuyIntent(VERSION,
						mContext.getPackageName(), productId[type],
						ITEM_TYPE_INAPP, developerPayload);

				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					// The wait dialog is closed by consumePurchase or by the failure branch of
					// onActivityResult.
					showWaitDlg(act);
					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable("BUY_INTENT");

					// The result returns to act's onActivityResult with mRequestCode.
					act.startIntentSenderForResult(
							pendingIntent.getIntentSender(), mRequestCode,
							new Intent(), 0, 0, 0);
					ret = true;
				} else {
					showError(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
				alert(e.toString());
				closeWaitDlg();
			}
		}
		return ret;
	}

	/**
	 * Returns true only when the request code is ours, so the caller knows the result was handled.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean ret = false;
		if (requestCode == mRequestCode) {
			// A missing RESPONSE_CODE counts as 0, leaving the decision to resultCode and the
			// purchase data.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == Activity.RESULT_OK
					&& responseCode == 0
					&& purchaseData != null && !purchaseData.isEmpty()) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					// On success the listener is called later by consumePurchase, not here.
					consumePurchase(purchaseToken, sku);
				} catch (JSONException e) {
					e.printStackTrace();
					alert(e.toString());
					closeWaitDlg();
				}
			} else {
				// Failure is reported at once and the pending call is cleared.
				mPayInfo.listen.payFinished(mPayInfo.type, false);
				mPayInfo = null;
				// 用户取消时按“取消”错误码提示
				if (resultCode == Activity.RESULT_CANCELED) {
					// For example, RESULT_CANCELED with response 0 becomes code 1, which showError
					// shows as the user backing out.
					responseCode = 1;
				}
				showError(responseCode);
				closeWaitDlg();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Non-null from Pay until its result is reported; null means a consume came from the startup
	 * scan.
	 */
	private static PayInfo mPayInfo = null;

	private static void consumePurchase(final String token, final String sku) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs on a worker thread, so the dialog text is changed through the
					// main-thread handler.
					if (mProgress != null) {
						mHandler.post(new Runnable() {
							public void run() {
								mProgress.setMessage("Please wait...");
							}
						});
					}

					int response = mService.consumePurchase(VERSION,
							mContext.getPackageName(), token);
					// A nonzero result only shows an error; no listener is called.
					if (response == 0) {
						if (mPayInfo != null) {
							mPayInfo.listen.payFinished(mPayInfo.type, true);
							mPayInfo = null;
						} else {
							payFinishedListen.payFinished(getTypeByID(sku),
									true);
						}
					} else {
						showError(response);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
					alert(e.toString());
				}
				// Runs whether the consume succeeded, failed or threw a RemoteException.
				closeWaitDlg();
			}
		}).start();
	}

	
	/**
	 * 调试模式下以提示和对话框显示支付失败原因，默认为false.
	 */
	public static void setDebugModel(boolean isDebug) {
		mDebug = isDebug;
	}

	/**
	 * 配置商品信息回调
	 */
	public static void setSkuDetailsListen(SkuDetailsListen listen) {
		skuDetailsListen = listen;
	}

	/**
	 * 商品信息
	 */
	public static class SkuDetails {
		public String productId = "";
		public String price;
		/**
		 * Price in millionths of the currency unit, e.g. 990000 for 0.99.
		 */
		public int price_amount_micros;
		public String price_currency_code;
		public String type;
		public String title;
		public String description;
	}

	/**
	 * One pending purchase: the listener to call and the product index.
	 */
	public static class PayInfo {
		public PayFinishedListen listen;
		public int type;
	}

	/**
	 * 商品信息
	 */
	public interface SkuDetailsListen {
		void skuDetails(ArrayList<SkuDetails> detailsList);
	}
	
	/**
	 * 支付结果
	 */
	public interface PayFinishedListen {
		/**
		 * type is an index into the product array, or -1 for a startup purchase whose ID is not in
		 * it.
		 */
		void payFinished(int type, boolean result);
	}

	private static void showToast(final String str) {
		// Posting lets worker threads show toasts.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 按 Google Play 结算返回码显示错误提示
	private static void showError(int error) {
		// Maps Google Play billing result codes to messages.
		if (mDebug) {
			switch (error) {
			case 1:
				showToast("用户按下了“返回”或者取消了对话");
				break;
			case 3:
				showToast("Billing API 版本不受所请求类型的支持");
				break;
			case 4:
				showToast("请求的商品不可以购买");
				break;
			case 5:
				showToast("向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签名或设置，或者在清单中没有所需的权限");
				break;
			case 6:
				showToast("API 操作期间发生致命错误");
				break;
			case 7:
				showToast("由于已经拥有该商品，购买失败");
				break;
			case 8:
				showToast("由于未拥有该商品，消耗失败");
				break;
			case 2:
				showToast("网络连接丢失");
				break;
			default:
				showToast("未知错误：" + error);
			}
		}
	}

	/**
	 * 获得商品Id在列表中的索引
	 */
	public static int getTypeByID(String str) {
		int ret = -1;
		// Returns the first matching index, or -1 if none matches; str must not be null.
		for (int i = 0; i < productId.length; ++i) {
			if (str.equals(productId[i])) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	private static void showWaitDlg(final Activity activity) {
		mHandler.post(new Runnable() {
			public void run() {
				// Created once with the first paying activity and reused for later payments.
				if (mProgress == null) {
					mProgress = new ProgressDialog(activity);
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.setIndeterminate(true);
					mProgress.setCancelable(false);
				}
				mProgress.show();
			}
		});
	}

	private static void closeWaitDlg() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	private static void alert(final String message) {
		// The dialog is built on mAct, which pay updates to the paying activity.
		if (mDebug) {
			mHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder bld = new AlertDialog.Builder(mAct);
					bld.setMessage(message);
					bld.setNeutralButton("OK", null);
					bld.create().show();
				}
			});
		}
	}
}
