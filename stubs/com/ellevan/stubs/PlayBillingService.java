// Stand-in for Google Play's in-app billing service (version 3), installed on the Robolectric
// device as Play would be. It sells the products that sell() names and answers unpaid: a purchase
// screen is cancelled and nothing is owned, unless a test's own call (markPaid, own) says so. The
// purchase screen's result comes back through the activity's onActivityResult, as Play's does.
package com.ellevan.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

public class PlayBillingService extends IInAppBillingService.Stub {
    public static final String PACKAGE = "com.android.vending";
    /** Owned purchases are listed this many to a page, with a continuation token for the rest. */
    public static final int PAGE_SIZE = 2;

    private final Application application;
    private final Map<String, Long> priceMicros = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    /** Purchase number to product ID, for what is bought and not yet consumed; the token is "token-" + number. */
    private final TreeMap<Integer, String> owned = new TreeMap<>();
    private String screenProduct;
    private int nextToken = 1;

    private PlayBillingService(Application application) {
        this.application = application;
    }

    /** Installs the service so that Play's BIND intent resolves and binds to it. */
    public static PlayBillingService install(Application application) {
        PlayBillingService service = new PlayBillingService(application);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, info.serviceInfo.name), service);
        return service;
    }

    public synchronized void sell(String productId, long micros) {
        priceMicros.put(productId, micros);
    }

    /** The next purchase screen for this product completes paid. */
    public synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    /** A purchase of this product made earlier and not yet consumed. */
    public synchronized void own(String productId) {
        owned.put(nextToken++, productId);
    }

    public synchronized List<String> ownedProducts() {
        return new ArrayList<>(owned.values());
    }

    /** Closes the purchase screen that the activity opened, with Play's result. */
    public void finishPurchaseScreen(Activity activity) throws JSONException {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent data = new Intent();
        int resultCode;
        synchronized (this) {
            if (paid.remove(screenProduct)) {
                owned.put(nextToken, screenProduct);
                data.putExtra("RESPONSE_CODE", 0);
                // The result carries no INAPP_DATA_SIGNATURE extra, whereas Play's result carries
                // one.
                data.putExtra("INAPP_PURCHASE_DATA", purchaseData(nextToken++).toString());
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", 1);
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
    }

    /**
     * The purchase data has no purchaseState or developerPayload field, both of which Play's
     * purchase data carries, so the payload that getBuyIntent receives never comes back.
     */
    private JSONObject purchaseData(int number) throws JSONException {
        return new JSONObject().put("orderId", "order." + number)
                .put("packageName", application.getPackageName())
                .put("productId", owned.get(number))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", "token-" + number);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static boolean supported(int apiVersion, String type) {
        // Only "inapp" counts as supported, so a "subs" query gets 3 here, although Play also
        // serves subscriptions.
        return apiVersion >= 3 && "inapp".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        if (!supported(apiVersion, type))
            return response(3);
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Long micros = priceMicros.get(id);
            if (micros == null)
                continue;
            try {
                // Prices are always given in US dollars, so 990000 micros becomes "$0.99". The
                // title is the product ID and the description is empty, whereas Play gives the
                // store listing's local price, title and description.
                details.add(new JSONObject().put("productId", id).put("type", type)
                        .put("price", String.format("$%.2f", micros / 1e6))
                        .put("price_amount_micros", micros).put("price_currency_code", "USD")
                        .put("title", id).put("description", "").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!supported(apiVersion, type))
            return response(3);
        if (!priceMicros.containsKey(sku))
            return response(4);
        if (owned.containsValue(sku))
            return response(7);
        screenProduct = sku;
        Intent screen = new Intent(PACKAGE + ".PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(application, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supported(apiVersion, type))
            return response(3);
        // The continuation token is the number of the first purchase of the next page.
        int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        Bundle bundle = response(0);
        for (int number : owned.tailMap(from).keySet()) {
            if (skus.size() == PAGE_SIZE) {
                bundle.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(number));
                break;
            }
            skus.add(owned.get(number));
            try {
                data.add(purchaseData(number).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The signature is empty. Play signs each purchase's data with the app's key.
            signatures.add("");
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Integer number = purchaseToken.startsWith("token-")
                ? Integer.valueOf(purchaseToken.substring("token-".length())) : null;
        return number != null && owned.remove(number) != null ? 0 : 8;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Play answers a purchase history query, but this service throws.
     */
    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }
}
