/*
 * Robolectric tests of the whole game. Before each test, a stub Play billing service sells all
 * five products and AppActivity starts. The tests then call CppInterface and JavaInterface as the
 * engine's C++ side would. They check what the CocosEngine stub records: prices, pay results,
 * exit, the login streak, dialogs, label text and the one-cent gift rule.
 */
package com.XiYou.ArcadeRaiden;

import android.app.Dialog;

import com.ellevan.SdkTest;
import com.ellevan.stubs.CocosEngine;
import com.ellevan.stubs.PlayBillingService;

import org.brironor.lib.CppInterface;
import org.brironor.lib.JavaInterface;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's part is played by calling CppInterface and JavaInterface as the C++ side does. */
public class GameTest extends SdkTest {
    private PlayBillingService play;
    private AppActivity activity;

    @Before
    public void startGame() {
        play = PlayBillingService.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < SpendControl.PRODUCT_IDS.length; i++) {
            // Prices are in micros: index 1, gold_2, gets 1,980,000, shown as $1.98, and index 4,
            // one_cent_gift, gets 4,950,000, shown as $4.95.
            play.sell(SpendControl.PRODUCT_IDS[i], (i + 1) * 990000L);
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Startup counts as done once the engine has received one price call per product.
        await(() -> CocosEngine.calls.size() == SpendControl.PRODUCT_IDS.length);
    }

    @Test
    public void pricesReachTheEngineAndAnswerQueries() {
        assertTrue(CocosEngine.calls.contains("setPriceInfo(gold_2, $1.98)"));
        assertTrue(CocosEngine.calls.contains("setPriceInfo(one_cent_gift, $4.95)"));
        assertEquals("$1.98", SpendControl.getInstance().queryPriceInfo("gold_2"));
    }

    @Test
    public void payUnpaidReportsFailureThroughTheGlQueue() throws Exception {
        CocosEngine.calls.clear();
        CppInterface.Pay(1);
        play.finishPurchaseScreen(activity);
        // The result is queued for the engine's GL thread, so nothing is recorded until await runs
        // the looper.
        assertTrue("delivered on the GL queue, not at once", CocosEngine.calls.isEmpty());
        await(() -> CocosEngine.calls.contains("payFinished(gold_2, false)"));
    }

    @Test
    public void exitDialogAndExitReachTheEngine() {
        CppInterface.ExitAppDialog();
        await(() -> CocosEngine.calls.contains("exitUI()"));
        SpendControl.getInstance().onExit();
        await(() -> CocosEngine.calls.contains("exit()"));
        // Leaving the game must also unbind exactly one service connection.
        assertEquals("PayGoogle unbound Play's service", 1,
                shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void loginStreakCountsConsecutiveDays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The instrumented engine code reads Robolectric's clock.
        long now = ShadowSystem.currentTimeMillis();
        String today = format.format(new Date(now));
        // The cases: with no date stored, GetSystemDate returns 1 and stores today. On the same
        // day it returns 0 and stores nothing. Yesterday's date takes a streak of 5 to 6. A date
        // three days back restarts at 1 and stores today.
        long day = 24L * 60 * 60 * 1000;
        assertEquals("first login", "1", CppInterface.GetSystemDate());
        assertEquals(today, CocosEngine.loginDate);
        CocosEngine.loginDays = 5;
        assertEquals("same day", "0", CppInterface.GetSystemDate());
        assertEquals("nothing stored", 5, CocosEngine.loginDays);
        CocosEngine.loginDate = format.format(new Date(now - day));
        assertEquals("6", CppInterface.GetSystemDate());
        assertEquals(6, CocosEngine.loginDays);
        CocosEngine.loginDate = format.format(new Date(now - 3 * day));
        assertEquals("1", CppInterface.GetSystemDate());
        assertEquals(today, CocosEngine.loginDate);
    }

    @Test
    public void messageBoxAndProgressDialogShowOnTheGame() {
        CppInterface.ShowMessageBox("No coins");
        assertEquals("No coins", ShadowToast.getTextOfLatestToast());
        CppInterface.ShowProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog belongs to the game's activity, which DialogControl takes from SpendControl.
        assertEquals(activity, dialog.getOwnerActivity());
        CppInterface.HideProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void labelTextAndGiftRulesReachTheEngine() {
        CocosEngine.calls.clear();
        // Full-width quotes, comma, question mark and full stop reach the engine as ASCII
        // characters.
        JavaInterface.SetDialogLabelText("“好”，买吗？是。", 2);
        // Only type 1 with true turns the gift on. Type 2 with true and type 1 with false both
        // send false.
        JavaInterface.SetOneCentGiftInGameShow(1, true);
        JavaInterface.SetOneCentGiftInGameShow(2, true);
        JavaInterface.SetOneCentGiftInGameShow(1, false);
        assertEquals(Arrays.asList("SetDialogLabelText(2, \"好\",买吗?是.)",
                "SetIsOneCentGiftInGame(true)", "SetIsOneCentGiftInGame(false)",
                "SetIsOneCentGiftInGame(false)"), CocosEngine.calls);
    }
}
