/*
 * Checks ControlApplication, which Robolectric starts as the application named in the manifest,
 * and how its two hooks reach SDKControl. One test counts SDKControl log lines and reads a private
 * list by reflection. It shows that registration ran once at startup and added UmengControl's init
 * listener. The other test calls attachBaseContext and onCreate by hand and checks the order of
 * plugin and listener calls in each phase.
 */
package com.ellevan.sdk;

import com.ellevan.SdkTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ellevan.sdk.iPlugin.FuncSuperType.eAfter;
import static com.ellevan.sdk.iPlugin.FuncSuperType.eBefore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ControlApplicationTest extends SdkTest {

    @Test
    public void appStartRegistersOnceFromTheManifest() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ControlApplication);
        // Counting registerListen messages under the SDKControl tag tells how often registration
        // ran while the application started.
        long registrations = ShadowLog.getLogsForTag("SDKControl").stream()
                .filter(log -> log.msg.equals("registerListen")).count();
        assertEquals("both app hooks ran, registration once", 1, registrations);
        // UmengControl.registerListen, named by the manifest, added its init listener.
        java.lang.reflect.Field inits = SDKControl.class.getDeclaredField("initListenArrayList");
        inits.setAccessible(true);
        List<?> initListens = (List<?>) inits.get(SDKControl.getInstance());
        assertEquals(1, initListens.size());
        assertEquals("com.ellevan.analyse.libumeng.UmengControl",
                initListens.get(0).getClass().getEnclosingClass().getName());
    }

    @Test
    public void appHooksReachPluginsThenListenersOfTheirPhase() {
        List<String> calls = new ArrayList<>();
        SDKControl sdk = SDKControl.getInstance();
        sdk.addPlugin(new RecordingPlugin(calls));
        sdk.addAppAttachBaseContext(eBefore, context -> calls.add("attach listener"));
        sdk.addAppOnCreate(eAfter, app -> calls.add("create listener"));

        // A separate ControlApplication, so only the hooks called here are recorded.
        ControlApplication app = new ControlApplication();
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        app.onCreate();

        // Within a phase the plugin records first and the listener second. The attach listener
        // follows the eBefore record, and the create listener follows the eAfter one.
        assertEquals(Arrays.asList("attachBaseContext eBefore", "attach listener",
                "attachBaseContext eAfter", "appCreate eBefore", "appCreate eAfter",
                "create listener"), calls);
    }
}
