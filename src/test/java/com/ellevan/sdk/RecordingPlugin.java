/*
 * Records each SDKControl hook a plugin receives as a string of hook name and phase, appended to a
 * list owned by the test. Tests then compare that list with an expected one. The hook names are
 * the short forms used in ControlActivityTest's LIFECYCLE, and init is recorded without a phase.
 * For newIntent, activityResult and permissionsResult it also records the intent action, the
 * request code or the first permission, so tests can see the arguments pass through.
 */
package com.ellevan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;

/** A plugin that writes each hook it receives, with its phase, to calls. */
class RecordingPlugin extends iPlugin {
    /**
     * The test's listeners may append to the same list, so one list holds the interleaved order of
     * plugin and listener calls.
     */
    private final List<String> calls;

    RecordingPlugin(List<String> calls) {
        this.calls = calls;
    }

    private void add(String hook, FuncSuperType superType) {
        // The phase is written by its enum name, giving entries such as resume eBefore.
        calls.add(hook + " " + superType);
    }

    @Override
    public void init(Activity app) {
        calls.add("init");
    }

    @Override
    public void onAppCreate(Application app, FuncSuperType superType) {
        add("appCreate", superType);
    }

    @Override
    public void attachBaseContext(Context activity, FuncSuperType superType) {
        add("attachBaseContext", superType);
    }

    @Override
    public void onCreate(Activity activity, FuncSuperType superType) {
        add("create", superType);
    }

    @Override
    public void onStart(Activity activity, FuncSuperType superType) {
        add("start", superType);
    }

    @Override
    public void onRestart(Activity activity, FuncSuperType superType) {
        add("restart", superType);
    }

    @Override
    public void onResume(Activity activity, FuncSuperType superType) {
        add("resume", superType);
    }

    @Override
    public void onPause(Activity activity, FuncSuperType superType) {
        add("pause", superType);
    }

    @Override
    public void onStop(Activity activity, FuncSuperType superType) {
        add("stop", superType);
    }

    @Override
    public void onDestroy(Activity activity, FuncSuperType superType) {
        add("destroy", superType);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent, FuncSuperType superType) {
        // With the intent from runLifecycle this records newIntent again.
        add("newIntent " + intent.getAction(), superType);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, FuncSuperType superType) {
        add("activityResult " + requestCode, superType);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig, FuncSuperType superType) {
        add("configurationChanged", superType);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, FuncSuperType superType) {
        // Only the first permission is recorded; runLifecycle passes exactly one.
        add("permissionsResult " + permissions[0], superType);
    }
}
