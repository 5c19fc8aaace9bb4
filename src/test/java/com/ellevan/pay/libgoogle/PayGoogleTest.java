/*
 * Runs the Google Play purchase flow through the game's AppActivity and SpendControl, checking the
 * payFinished calls that CocosEngine records. Before each test a billing service is installed that
 * sells every SpendControl product. Each test starts the game and waits for a gold_1 price, which
 * shows the product details have arrived. The cases cover products already owned at start, a paid
 * purchase, a failed screen in debug mode, and a device whose package manager cannot resolve the
 * Play billing bind intent.
 */
package com.ellevan.pay.libgoogle;

import android.app.Activity;
import android.content.Intent;

import com.XiYou.ArcadeRaiden.AppActivity;
import com.XiYou.ArcadeRaiden.SpendControl;
import com.ellevan.SdkTest;
import com.ellevan.stubs.CocosEngine;
import com.ellevan.stubs.PlayBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PayGoogle as the game's SpendControl runs it, on the game's ControlActivity. */
public class PayGoogleTest extends SdkTest {
    /**
     * Installed fresh before each test; the tests mark products as owned or paid on it before
     * acting.
     */
    private PlayBillingService play;

    @Before
    public void installPlay() {
        play = PlayBillingService.install(RuntimeEnvironment.getApplication());
        // Every product id is sold at 990000 micros, so a price query succeeds for each of them.
        for (String product : SpendControl.PRODUCT_IDS) {
            play.sell(product, 990000);
        }
    }

    private AppActivity startGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A non-empty price for gold_1 means the product details have come back, so Pay can be
        // called safely after this.
        await(() -> !SpendControl.getInstance().queryPriceInfo("gold_1").isEmpty());
        return activity;
    }

    @Test
    public void initConsumesOwnedPurchasesOnEveryPageAndReportsThemPaid() {
        play.own("gold_1");
        play.own("gold_2");
        play.own("life_1");
        startGame();
        // Each of the three owned products must be reported paid at start, and waiting for exactly
        // three payFinished calls catches a duplicate report.
        await(() -> CocosEngine.calls.stream().filter(c -> c.startsWith("payFinished")).count() == 3);
        assertTrue(CocosEngine.calls.containsAll(List.of("payFinished(gold_1, true)",
                "payFinished(gold_2, true)", "payFinished(life_1, true)")));
        // An empty owned list shows the three purchases were consumed, not only reported.
        assertEquals(Collections.emptyList(), play.ownedProducts());
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        AppActivity activity = startGame();
        play.markPaid("gold_3");
        // Pay takes an index: index 2 gives payFinished for gold_3, the product marked paid.
        SpendControl.getInstance().Pay(2);
        play.finishPurchaseScreen(activity);
        await(() -> CocosEngine.calls.contains("payFinished(gold_3, true)"));
        assertEquals(Collections.emptyList(), play.ownedProducts());
    }

    @Test
    public void cancelledScreenFailsAndInDebugModeSaysWhy() throws Exception {
        AppActivity activity = startGame();
        SpendControl.getInstance().setDebugModel(true);
        List<String> results = new ArrayList<>();
        SpendControl.getInstance().Pay("gold_1", (productID, success) -> results.add(productID + " " + success));
        // A result with request code 1 belongs to another request and must not complete the
        // purchase, so the listener stays empty.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("another request's result is not the purchase's", Collections.emptyList(), results);
        play.finishPurchaseScreen(activity);
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("gold_1 false"), results);
        assertEquals("用户按下了“返回”或者取消了对话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPlayOnTheDevicePayFailsAtOnce() {
        // Removing the resolve info for the billing bind intent makes the Play billing service
        // unreachable on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage(PlayBillingService.PACKAGE), PlayBillingService.PACKAGE);
        Robolectric.buildActivity(AppActivity.class).setup();
        // The toast shows initialization has already met the missing service before Pay is called.
        await(() -> "Billing service unavailable on device.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> results = new ArrayList<>();
        SpendControl.getInstance().Pay("gold_1", (productID, success) -> results.add(productID + " " + success));
        // No await is needed: without the service, Pay has reported the failure by the time it
        // returns.
        assertEquals(Collections.singletonList("gold_1 false"), results);
    }
}
