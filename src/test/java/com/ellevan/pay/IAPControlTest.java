/*
 * Tests IAPControl's queueing and dispatch on PayDefault. RecordingControl records native calls as
 * strings and maps product IDs with a "sdk." prefix. The tests show that results wait until Start,
 * that a listen takes the result in place of the engine, and that IAPControlU3D turns each result
 * into a UnityPlayer message.
 */
package com.ellevan.pay;

import android.app.Activity;

import com.ellevan.SdkTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class IAPControlTest extends SdkTest {
    private Activity activity;

    /** A control on PayDefault that keeps what would go to the engine; remote IDs are "sdk." + local. */
    static class RecordingControl extends IAPControl {
        /**
         * The native calls, in the order made, as text.
         */
        final List<String> engine = new ArrayList<>();

        @Override
        protected iPay onCreatePay() {
            return new PayDefault(this);
        }

        /**
         * "gold" goes out as "sdk.gold", and results that come back as "sdk.gold" reach the engine
         * as "gold".
         */
        @Override
        protected String convertProductIDtoSDK(String id) {
            return "sdk." + id;
        }

        @Override
        protected String convertProductIDtoLocal(String id) {
            return id.substring("sdk.".length());
        }

        @Override
        protected void nativeExit() {
            engine.add("exit");
        }

        @Override
        protected void nativePayFinished(String productID, boolean success) {
            engine.add("payFinished " + productID + " " + success);
        }

        @Override
        protected void nativePriceInfo(HashMap<String, String> priceInfo) {
            engine.add("priceInfo " + priceInfo);
        }

        @Override
        protected void nativeShowExitUI() {
            engine.add("showExitUI");
        }
    }

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void resultsBeforeStartWaitAndReachTheEngineInOrder() {
        RecordingControl control = new RecordingControl();
        control.init(activity);
        control.Pay("gold");
        // Pay before Start is refused with this toast and produces no result at all.
        assertEquals("not start,call Start function first", ShadowToast.getTextOfLatestToast());
        control.onPayFinished("sdk.gold", true);
        control.onPriceInfo(new HashMap<>(Collections.singletonMap("sdk.gold", "$1")));
        // Before Start, results are held and nothing reaches the engine, yet the price can already
        // be queried under the local ID.
        assertEquals(Collections.emptyList(), control.engine);
        assertEquals("keys are local IDs", "$1", control.queryPriceInfo("gold"));

        control.Start();
        // Before PayDefault's init(true), a pay fails and gives "gold false". After it, the same
        // pay succeeds.
        control.Pay("gold");
        ((PayDefault) control.getPay()).init(true);
        control.Pay("gold");
        control.showExitUI();
        control.onExit();
        // The held results come first, in the order they arrived, followed by the later calls.
        assertEquals(Arrays.asList("payFinished gold true", "priceInfo {gold=$1}",
                "payFinished gold false", "payFinished gold true", "showExitUI", "exit"), control.engine);
    }

    @Test
    public void payWithAListenHandsItTheResult() {
        RecordingControl control = new RecordingControl();
        control.init(activity);
        control.Start();
        List<String> results = new ArrayList<>();
        // With a listen, the result goes only to it and never to the engine.
        control.Pay("gold", (productID, success) -> results.add(productID + " " + success));
        assertEquals(Collections.singletonList("gold false"), results);
        assertEquals(Collections.emptyList(), control.engine);
    }

    @Test
    public void unityReceivesEachResultAsAMessage() {
        IAPControlU3D control = new IAPControlU3D() {
            @Override
            protected iPay onCreatePay() {
                return new PayDefault(this);
            }
        };
        control.init(activity);
        control.Start();
        control.Pay("gold");
        control.onPriceInfo(new HashMap<>(Collections.singletonMap("a", "1")));
        control.showExitUI();
        control.onExit();
        // Each message is target.method(args): fields are separated by ";" and price pairs are
        // written key:value.
        assertEquals(Arrays.asList("IAPManager.nativePayFinished(gold;false)",
                "IAPManager.nativePriceInfo(a:1;)", "IAPManager.nativeShowExitUI()",
                "IAPManager.nativeExit()"), UnityPlayer.messages);
    }
}
