package com.XiYou.ArcadeRaiden;

import com.ellevan.SdkTest;
import com.ellevan.stubs.CocosEngine;
import com.ellevan.stubs.PlayBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does: Robolectric has created ControlApplication from the manifest;
 * Play's billing service is installed, and the launcher activity runs its lifecycle. The log shows
 * what ran. Run it with: mvn test -Dtest=StartApp
 */
public class StartApp extends SdkTest {
    @Test
    public void start() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        PlayBillingService play = PlayBillingService.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < SpendControl.PRODUCT_IDS.length; i++) {
            play.sell(SpendControl.PRODUCT_IDS[i], (i + 1) * 990000L);
        }
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        await(() -> CocosEngine.calls.size() == SpendControl.PRODUCT_IDS.length);
        System.out.println("The engine received: " + CocosEngine.calls);
    }
}
