/*
 * Base class for the Robolectric tests. After each test, resetStatics uses reflection to restore
 * the SDK singletons, GooglePayControl's static state, the dialog, the ad settings and the stubs'
 * records. await pumps the main looper until a condition holds, so tests can wait for work done on
 * other threads.
 */
package com.ellevan;

import android.os.Looper;

import com.XiYou.ArcadeRaiden.DialogControl;
import com.ellevan.pay.IAPControl;
import com.ellevan.pay.libgoogle.GooglePayControl;
import com.ellevan.sdk.EventManager;
import com.ellevan.sdk.SDKControl;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.data.UserData;
import com.ellevan.sdk.sdkcommon.AdConfig;
import com.ellevan.stubs.CocosEngine;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one class loader for all tests, so the SDK's singletons and static settings
 * would carry over from one test to the next: each test leaves them as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    @After
    public void resetStatics() throws Exception {
        // SDKControl's instance is replaced with a fresh one rather than cleared to null.
        Constructor<SDKControl> sdk = SDKControl.class.getDeclaredConstructor();
        sdk.setAccessible(true);
        set(SDKControl.class, "instance", sdk.newInstance());
        set(IAPControl.class, "instance", null);
        set(EventManager.class, "instance", null);
        set(DialogControl.class, "progressDialog", null);
        for (String flag : new String[]{"isInit", "isInitSuccess", "mDebug"}) {
            set(GooglePayControl.class, flag, false);
        }
        // These GooglePayControl fields go back to null and its lists to empty, so the next test's
        // init starts with no service, listeners or products.
        for (String field : new String[]{"mService", "mServiceConn", "mPayInfo", "mProgress",
                "skuDetailsListen", "payFinishedListen"}) {
            set(GooglePayControl.class, field, null);
        }
        set(GooglePayControl.class, "skuDetailsArrayList", new ArrayList<>());
        set(GooglePayControl.class, "productId", new String[0]);
        // These are the values declared in AdConfig, Constants and UserData.
        AdConfig.IS_INIT_SDK = false;
        AdConfig.isLaunchAd = false;
        AdConfig.launchTime = 5;
        Constants.ADURL = "";
        Constants.DEBUG = 0;
        UserData.APPID = "";
        UnityPlayer.messages.clear();
        CocosEngine.reset();
    }

    /**
     * Writes a static field whatever its access modifier. A null target works only for static
     * fields.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, with the clock moving on as it would, until the condition holds, while
     * background threads do their part.
     */
    protected static void await(BooleanSupplier condition) {
        // Fails the test after 10 seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the looper's clock on by 10 ms and runs what is due. It then sleeps
            // 10 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
