/*
 * Runs in-app purchases through the bound in-app billing service, API version 3, item type
 * "inapp". init binds the service. Once it reports support, a worker thread fetches product
 * details, reports id-to-price pairs to iapControl, then pages through owned purchases and
 * consumes each one. Pay gets a buy intent and launches it with a fixed request code.
 * onActivityResult, registered with SDKControl, parses the returned purchase and consumes it.
 * Consumption runs on its own thread and ends in payFinished, while a spinner posted through the
 * SDK handler covers the flow.
 */
package com.ellevan.pay.libgoogle;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ellevan.pay.IAPControl;
import com.ellevan.pay.PayListen;
import com.ellevan.pay.iPay;
import com.ellevan.sdk.SDKControl;
import com.ellevan.sdk.iPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGoogle extends iPay implements SDKControl.ActivityActivityResultListen {

    /**
     * Request code passed to startIntentSenderForResult; onActivityResult ignores results carrying
     * any other code.
     */
    private final static int mRequestCode = 20171027;
    /**
     * Spinner shown during a purchase; it is created lazily on the SDK handler and reused
     * afterwards.
     */
    private ProgressDialog mProgress;
    /**
     * Listener of the purchase in flight; payFinished clears it after one report, so later results
     * go to iapControl instead.
     */
    private PayListen payListen = null;
    /**
     * Product of the last launched purchase, used when onActivityResult reports a failure without
     * parsed purchase data.
     */
    private String payProductID;

    public PayGoogle(IAPControl iapControl) {
        super(iapControl);
    }

    /**
     * Null until the service connects and again after it disconnects.
     */
    private IInAppBillingService billingService = null;
    private ServiceConnection serviceConnection = null;

    private static final int VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";   // 商品类型：内购

    private String[] productIDs = new String[0];
    /**
     * True only after the connected service answers the support check with 0; Pay starts no
     * purchase until then.
     */
    private boolean isInitSuccess = false;
    /**
     * Filled on the product query thread and then read to build the price map.
     */
    private ArrayList<SkuDetails> skuDetailsArrayList = new ArrayList<SkuDetails>();

    /**
     * Stores the ids, starts binding and registers for activity results, then returns before the
     * service is ready; all billing work begins in onServiceConnected.
     */
    public void init(String[] productID) {
        this.productIDs = productID;

        //连接到Bill Service
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Products are queried only after this check returns 0; any other code is
                    // logged and leaves init failed.
                    int response = billingService.isBillingSupported(VERSION, iapControl.getAct().getPackageName(), ITEM_TYPE_INAPP);
                    if (response == 0) {
                        isInitSuccess = true;
                        initProduct();
                    } else {
                        isInitSuccess = false;
                        showError(response);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    isInitSuccess = false;
                }
                // Covers both a nonzero support code and a RemoteException.
                if (!isInitSuccess) {
                    iapControl.showMsg("init InAppBillingService fail");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
                isInitSuccess = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the intent to the store's billing service; the query below
        // checks that such a service exists, so a device without it gets a message instead of a
        // bind attempt.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = iapControl.getAct().getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            // Binds through the application context so the binding is not tied to this activity;
            // onExitApp unbinds it.
            iapControl.getAct().getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            iapControl.showMsg("Billing service unavailable on device.");
            isInitSuccess = false;
        }


        // Registers under eBefore so that forwarded activity results reach onActivityResult below.
        SDKControl.getInstance().addActOnActivityResult(iPlugin.FuncSuperType.eBefore, this);
    }

    /**
     * Called from onServiceConnected after support is confirmed; the remote query itself runs on a
     * new thread.
     */
    private void initProduct() {
        ArrayList<String> skuList = new ArrayList<String>();
        for (String productID : productIDs) {
            // Empty ids are skipped so only non-empty SKUs are sent.
            if (!productID.isEmpty() && !productID.equals("")) {
                skuList.add(productID);
            }
        }

        final Bundle querySkus = new Bundle();
        // ITEM_ID_LIST is the bundle key the service reads the SKU list from.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle skuDetails = billingService.getSkuDetails(VERSION, iapControl.getAct().getPackageName(), ITEM_TYPE_INAPP, querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {

                            SkuDetails sku = new SkuDetails();
                            // 返回信息参数例子：
                            //{
                            //    "productId": "com.demo.RC1",
                            //    "type": "inapp",
                            //    "price": "$x",
                            //    "price_amount_micros": $x000000,
                            //    "price_currency_code": "USD",
                            //    "title": "RC to something",
                            //    "description": "Better exchange RC for something good.",
                            //    "original_json": "..."
                            //}
                            JSONObject object = new JSONObject(thisResponse);
                            sku.productId = object.getString("productId");
                            sku.price = object.getString("price");
                            // Micros are the price times 1,000,000, so a price of 0.99 arrives as
                            // 990000.
                            sku.price_amount_micros = object.getInt("price_amount_micros");
                            sku.price_currency_code = object.getString("price_currency_code");
                            sku.type = object.getString("type");
                            sku.title = object.getString("title");
                            sku.description = object.getString("description");

                            skuDetailsArrayList.add(sku);
                        }

                        // 初始化成功，调用回调，返回产品价格信息
                        HashMap<String, String> price = new HashMap<String, String>();
                        // A later entry with the same productId overwrites an earlier one in the
                        // map.
                        for (SkuDetails details : skuDetailsArrayList) {
                            price.put(details.productId, details.price);
                        }

                        // Prices are reported before owned purchases are checked.
                        iapControl.onPriceInfo(price);
                    } else {
                        showError(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iapControl.showMsg("product info fail");
                }
                // Runs whether or not the query succeeded, so owned purchases are consumed even
                // when prices could not be loaded; it stays on this worker thread.
                checkPay(null);
            }
        }).start();

    }

    // 用于轮询订单，将未领取的订单全部领取
    private void checkPay(String continuationToken) {
        try {
            // A null continuationToken asks for the first page; each later page passes the token
            // from the previous response.
            Bundle ownedItems = billingService.getPurchases(VERSION, iapControl.getAct().getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {

                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");  // 订单商品ID
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");  // 订单详情
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");  // 订单签名
                String token = ownedItems.getString("INAPP_CONTINUATION_TOKEN"); // 后续翻页的token, 等不到说明已经是最后一页

                // The item and data lists are parallel and matched by index i; if either list is
                // missing, nothing is consumed.
                for (int i = 0; ownedSkus != null && purchaseDataList != null && i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String productID = ownedSkus.get(i);

                    // {"orderId":"12999763169054705758.1371079406387615","packageName":"com.example.app","productId":"exampleSku","purchaseTime":1345678900000,"purchaseToken" : "122333444455555", "developerPayload":"example developer payload" }
                    JSONObject jo = new JSONObject(purchaseData);
                    // The purchase token is what the service needs to consume this purchase.
                    final String purchaseToken = jo.getString("purchaseToken");

                    // 开始消耗订单
                    consumePurchase(purchaseToken, productID);
                }

                // Recurses once per page until a response carries no token, so three pages mean
                // three calls.
                if (token != null) {
                    checkPay(token);
                }
            } else {
                showError(response);
            }
        } catch (Exception e) {
            // One failing item stops the remaining items and pages for this pass.
            e.printStackTrace();
        }
    }

    /**
     * Works only after a successful init and sends an empty developer payload. On success it
     * stores the listener and product for onActivityResult; each failure path reports false to the
     * listener at once.
     */
    @Override
    protected void Pay(String productID, PayListen listen) {
        boolean ret = false;
        if (isInitSuccess) {
            try {
                Bundle buyIntentBundle = billingService.getBuyIntent(VERSION, iapControl.getAct().getPackageName(), productID, ITEM_TYPE_INAPP, "");
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    // 返回 RESULT_OK, 可以启动应用内支付界面
                    showWaitDlg();
                    // BUY_INTENT holds the store's purchase screen; its result returns to the
                    // activity tagged with mRequestCode.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    iapControl.getAct().startIntentSenderForResult(pendingIntent.getIntentSender(),
                            mRequestCode, new Intent(), 0, 0, 0);
                    // Stored after launch; the outcome arrives later through onActivityResult.
                    payListen = listen;
                    payProductID = productID;
                    ret = true;
                } else {
                    showError(response);
                }
            } catch (Exception e) {

                e.printStackTrace();
                // Closes the spinner if it was shown before the exception.
                closeWaitDlg();
            }
        }

        // Covers billing that is not initialized, a nonzero response and exceptions.
        if (!ret) {
            listen.PayFinished(productID, false);
        }
    }

    @Override
    protected void showExitUI() {
        iapControl.onShowNativeExitUI();
    }

    @Override
    protected void onExitApp() {
        // Unbinds only while connected; after a disconnect billingService is null and nothing is
        // unbound.
        if (serviceConnection != null && billingService != null)
            iapControl.getAct().getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 处理请求支付的返回结果
        if (requestCode == mRequestCode) {
            // A missing RESPONSE_CODE defaults to 0, so success then rests on resultCode and the
            // purchase data.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // All four conditions must hold; the spinner stays up until consumption finishes on
            // its own thread.
            if (resultCode == Activity.RESULT_OK && responseCode == 0 && purchaseData != null && !purchaseData.isEmpty()) {

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    // sku可以用来标记商品

                    // 请求消费订单
                    consumePurchase(purchaseToken, productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeWaitDlg();
                    payFinished(payProductID, false);
                }
            } else {
                payFinished(payProductID, false);
                if (resultCode == Activity.RESULT_CANCELED) {
                    // A user cancel is logged as code 1 whatever the extra said, so
                    // RESULT_CANCELED with extra 6 logs the cancel message.
                    responseCode = 1;
                }
                showError(responseCode);
                closeWaitDlg();
                // 支付失败
            }
        }
    }

    /**
     * Consumes on a new thread so the remote call stays off the caller's thread; it serves both
     * new purchases and those found by checkPay.
     */
    private void consumePurchase(final String token, final String productID) {
        // 开始消耗订单
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress != null) {
                        // The dialog text is changed through the SDK handler, not on this worker
                        // thread.
                        SDKControl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setMessage("Please wait...");
                            }
                        });

                    }
                    int response = billingService.consumePurchase(VERSION, iapControl.getAct().getPackageName(), token);

                    if (response == 0) {
                        // With no pending listener, as for purchases found by checkPay, the result
                        // goes to iapControl.onPayFinished.
                        payFinished(productID, true);
                    } else {
                        // A failed consume is only logged; no PayFinished is reported and the
                        // purchase stays unconsumed.
                        showError(response);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reached after success, failure or a RemoteException.
                closeWaitDlg();
            }
        }).start();
    }

    /**
     * Each result is delivered once: the listener is nulled after its call, so later results go to
     * iapControl.
     */
    private void payFinished(String productID, boolean success) {
        if (payListen != null) {
            payListen.PayFinished(productID, success);
            payListen = null;
        } else {
            iapControl.onPayFinished(productID, success);
        }
    }

    /**
     * Turns a service response code into a Chinese message and only logs it; a code outside 1 to
     * 8, such as -1, logs the unknown-error text followed by the number.
     */
    private void showError(int response) {
        String error = "";
        switch (response) {
            case 1:
                error = "用户按下了“返回”或者取消了对话";
                break;
            case 2:
                error = "网络连接丢失";
                break;
            case 3:
                error = "Billing API 版本不受所请求类型的支持";
                break;
            case 4:
                error = "请求的商品不可以购买";
                break;
            case 5:
                error = "向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签名或设置，或者在清单中没有所需的权限";
                break;
            case 6:
                error = "API 操作期间发生致命错误";
                break;
            case 7:
                error = "由于已经拥有该商品，购买失败";
                break;
            case 8:
                error = "由于未拥有该商品，消耗失败";
                break;
            default:
                error = "未知错误：" + response;
                break;
        }

        iapControl.logMsg(error);
    }


    /*
     * 显示进度条
     */
    private void showWaitDlg() {
        // Posted to the SDK handler; the dialog is built once, cannot be cancelled by the user,
        // and is reused on later calls.
        SDKControl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(iapControl.getAct());
                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgress.setIndeterminate(true);
                    mProgress.setCancelable(false);
                }

                mProgress.show();
            }
        });

    }

    private void closeWaitDlg() {
        // Does nothing when no dialog was created or it is already hidden, so any path can call
        // it.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
