/*
 * Runs the shared lifecycle from ControlActivityTest on ControlNativeActivity and expects exactly
 * the same recorded calls, so both activity classes must forward every callback to plugins in the
 * same way.
 */
package com.ellevan.sdk;

import com.ellevan.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ControlNativeActivityTest extends SdkTest {

    @Test
    public void everyCallbackReachesPluginsBeforeAndAfterSuper() {
        List<String> calls = new ArrayList<>();
        SDKControl.getInstance().addPlugin(new RecordingPlugin(calls));
        ControlActivityTest.runLifecycle(Robolectric.buildActivity(ControlNativeActivity.class));
        assertEquals(ControlActivityTest.expectedCalls(), calls);
    }
}
