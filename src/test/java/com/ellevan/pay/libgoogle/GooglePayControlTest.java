/*
 * Drives GooglePayControl's static API against a PlayBillingService installed on the Robolectric
 * application. It lists two products with prices, looks up product types, buys one product, lets
 * another purchase fail, and unbinds. Activity results reach GooglePayControl only through the
 * eAfter listener registered on SDKControl, so that listener must be added before any purchase
 * screen finishes. The listener given to init collects the shared outcomes. A Pay call given its
 * own listener reports only to that listener.
 */
package com.ellevan.pay.libgoogle;

import android.app.Activity;

import com.ellevan.SdkTest;
import com.ellevan.sdk.ControlActivity;
import com.ellevan.sdk.SDKControl;
import com.ellevan.sdk.iPlugin;
import com.ellevan.stubs.PlayBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GooglePayControlTest extends SdkTest {

    @Test
    public void staticApiBuysReportsAndUnbinds() throws Exception {
        PlayBillingService play = PlayBillingService.install(RuntimeEnvironment.getApplication());
        // Prices are in micros: 990000 is listed as $0.99 and 1990000 as $1.99, as the details
        // assertion expects.
        play.sell("coins", 990000);
        play.sell("life", 1990000);
        // The host activity hands its results to GooglePayControl.
        SDKControl.getInstance().addActOnActivityResult(iPlugin.FuncSuperType.eAfter,
                (activity, requestCode, resultCode, data) -> GooglePayControl.onActivityResult(requestCode, resultCode, data));
        Activity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // The lists are synchronized because the listeners may run off the test thread, and the
        // test reads them by polling with await.
        List<String> details = Collections.synchronizedList(new ArrayList<>());
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        GooglePayControl.setSkuDetailsListen(list -> list.forEach(sku -> details.add(sku.productId + " " + sku.price)));
        GooglePayControl.init(activity, new String[]{"coins", "life"}, (type, result) -> results.add(type + " " + result));
        await(() -> details.size() == 2);
        assertEquals(Arrays.asList("coins $0.99", "life $1.99"), details);
        // A product's type is its index in the array passed to init, so life is 1, and an id that
        // was never passed gives -1.
        assertEquals(1, GooglePayControl.getTypeByID("life"));
        assertEquals(-1, GooglePayControl.getTypeByID("gems"));

        // With life marked paid, finishing the screen opened by Pay(1), which is life, reports
        // type 1 as true to the init listener.
        play.markPaid("life");
        GooglePayControl.Pay(1, activity);
        play.finishPurchaseScreen(activity);
        await(() -> results.contains("1 true"));

        // Coins was not marked paid, so its screen ends as a failure. Debug mode adds the toast
        // checked below, and the three-argument Pay reports 0 false to its own list, not to
        // results.
        GooglePayControl.setDebugModel(true);
        List<String> own = new ArrayList<>();
        GooglePayControl.Pay(0, activity, (type, result) -> own.add(type + " " + result));
        play.finishPurchaseScreen(activity);
        await(() -> own.contains("0 false"));
        assertEquals("用户按下了“返回”或者取消了对话", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("1 true"), results);

        // Unbinding releases exactly the one service connection recorded on the application.
        GooglePayControl.unbindService();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void onActivityResultTakesOnlyItsOwnRequest() {
        // Request code 1 is not the purchase's request, so GooglePayControl returns false and
        // leaves the result to others.
        assertTrue(!GooglePayControl.onActivityResult(1, Activity.RESULT_OK, null));
    }
}
