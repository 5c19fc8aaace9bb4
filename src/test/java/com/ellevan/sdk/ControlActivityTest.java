/*
 * Checks that ControlActivity passes every lifecycle callback to SDKControl plugins and listeners,
 * once before and once after the activity's super call. runLifecycle drives one activity through
 * all callbacks. expectedCalls turns LIFECYCLE into the list a RecordingPlugin should record, with
 * init recorded once and without a phase. ControlNativeActivityTest reuses both helpers. The other
 * tests check three rules: a listener runs only in the phase it was added for; adding it again
 * moves it to the new phase; plugin init runs before the init listeners and only once across two
 * activities.
 */
package com.ellevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ellevan.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ellevan.sdk.iPlugin.FuncSuperType.eAfter;
import static com.ellevan.sdk.iPlugin.FuncSuperType.eBefore;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ControlActivityTest extends SdkTest {

    /** Drives every callback of the activity once, in the order Android gives them. */
    static <T extends Activity> void runLifecycle(ActivityController<T> controller) {
        // The restart after stop is why LIFECYCLE lists start and resume a second time.
        controller.create().start().resume().pause().stop().restart().resume();
        T activity = controller.get();
        // The action again is recorded as newIntent again, which shows the intent itself reached
        // the plugin.
        controller.newIntent(new Intent("again"));
        // Request code 7 and the CAMERA permission are echoed into the record, so the expected
        // list checks that the arguments arrive.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        // A copy of the current configuration is enough to fire the callback without changing
        // anything.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        controller.pause().stop().destroy();
    }

    /**
     * The plugins' init is expected after both create phases and before the first start.
     */
    static final List<String> LIFECYCLE = Arrays.asList("create", "init", "start", "resume", "pause",
            "stop", "restart", "start", "resume", "newIntent again",
            "activityResult 7", "configurationChanged", "permissionsResult android.permission.CAMERA",
            "pause", "stop", "destroy");

    /** The recorded calls as the lifecycle gives them: each hook before and after super. */
    static List<String> expectedCalls() {
        List<String> expected = new ArrayList<>();
        for (String hook : LIFECYCLE) {
            // init has no phase and is expected once. Every other hook is expected as eBefore then
            // eAfter, so a hook listed twice, such as pause, appears four times.
            if (hook.equals("init")) {
                expected.add(hook);
            } else {
                expected.add(hook + " eBefore");
                expected.add(hook + " eAfter");
            }
        }
        return expected;
    }

    @Test
    public void everyCallbackReachesPluginsBeforeAndAfterSuper() {
        List<String> calls = new ArrayList<>();
        SDKControl.getInstance().addPlugin(new RecordingPlugin(calls));
        runLifecycle(Robolectric.buildActivity(ControlActivity.class));
        assertEquals(expectedCalls(), calls);
    }

    @Test
    public void listenersRunOnlyInTheirOwnPhase() {
        List<String> calls = new ArrayList<>();
        SDKControl sdk = SDKControl.getInstance();
        sdk.addPlugin(new RecordingPlugin(calls));
        // Listeners are added in mixed phases, so an implementation that ran every listener in one
        // phase would fail the comparison.
        sdk.addActOnCreate(eBefore, activity -> calls.add("create listener"));
        sdk.addActOnStart(eAfter, activity -> calls.add("start listener"));
        sdk.addActOnRestart(eBefore, activity -> calls.add("restart listener"));
        sdk.addActOnResume(eAfter, activity -> calls.add("resume listener"));
        sdk.addActOnPause(eBefore, activity -> calls.add("pause listener"));
        sdk.addActOnStop(eAfter, activity -> calls.add("stop listener"));
        sdk.addActOnDestroy(eBefore, activity -> calls.add("destroy listener"));
        sdk.addActOnNewIntent(eAfter, (activity, intent) -> calls.add("newIntent listener"));
        sdk.addActOnActivityResult(eBefore, (activity, request, result, data) -> calls.add("activityResult listener"));
        sdk.addActOnConfigurationChanged(eAfter, (activity, config) -> calls.add("configurationChanged listener"));
        sdk.addActOnRequestPermissionsResult(eBefore, (activity, request, permissions, grants) -> calls.add("permissionsResult listener"));

        runLifecycle(Robolectric.buildActivity(ControlActivity.class));

        // These hooks have their listener added with eBefore; all the others were added with
        // eAfter.
        List<String> listenersBefore = Arrays.asList("create", "restart", "pause", "destroy",
                "activityResult", "permissionsResult");
        List<String> expected = new ArrayList<>();
        for (String call : expectedCalls()) {
            expected.add(call);
            String hook = call.split(" ")[0];
            // A listener is expected right after the plugin's record of its phase. For example,
            // create eBefore is followed by create listener, and start listener follows start
            // eAfter. Hooks that occur twice, such as pause, get their listener twice.
            if (!hook.equals("init") && call.endsWith("eBefore") == listenersBefore.contains(hook))
                expected.add(hook + " listener");
        }
        assertEquals(expected, calls);
    }

    @Test
    public void addingAListenerAgainReplacesItsPhase() {
        List<String> calls = new ArrayList<>();
        SDKControl sdk = SDKControl.getInstance();
        sdk.addPlugin(new RecordingPlugin(calls));
        // The same listener is added for eBefore and then for eAfter. The assertion shows it runs
        // only after eAfter, so the second add replaced the first phase rather than adding to it.
        SDKControl.ActivityCommandListen listen = activity -> calls.add("resume listener");
        sdk.addActOnResume(eBefore, listen);
        sdk.addActOnResume(eAfter, listen);
        // A null activity is enough here, because neither the plugin nor the listener reads it.
        sdk.onResume(null, eBefore);
        sdk.onResume(null, eAfter);
        assertEquals(Arrays.asList("resume eBefore", "resume eAfter", "resume listener"), calls);
    }

    @Test
    public void initRunsPluginsThenInitListenersOnce() {
        List<String> calls = new ArrayList<>();
        SDKControl sdk = SDKControl.getInstance();
        // The init listener is added before the plugin, yet the last assertion expects it right
        // after the plugin's init. Plugins are therefore initialized before init listeners,
        // whatever the order they were added in.
        sdk.addInitListen(activity -> calls.add("init listener"));
        sdk.addPlugin(new RecordingPlugin(calls));
        // Two activities are set up, yet init and the init listener must each run once: the second
        // activity does not repeat initialization.
        Robolectric.buildActivity(ControlActivity.class).setup();
        Robolectric.buildActivity(ControlActivity.class).setup();
        assertEquals(1, calls.stream().filter(c -> c.equals("init")).count());
        assertEquals(1, calls.stream().filter(c -> c.equals("init listener")).count());
        assertEquals(calls.indexOf("init") + 1, calls.indexOf("init listener"));
    }
}
