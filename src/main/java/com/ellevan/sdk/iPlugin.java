/*
 * Abstract contract that every plugin implements to receive the lifecycle calls the hub fans out.
 * It has one init method, plus application and activity callbacks that each carry the phase at
 * which they are invoked.
 */
package com.ellevan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class iPlugin {
    /**
     * Takes no phase argument, unlike every other method here.
     */
    public abstract void init(Activity activity);

    public abstract void onAppCreate(Application app, FuncSuperType superType);

    public abstract void attachBaseContext(Context context, FuncSuperType superType);

    public abstract void onCreate(Activity activity, FuncSuperType superType);

    public abstract void onStart(Activity activity, FuncSuperType superType);

    public abstract void onRestart(Activity activity, FuncSuperType superType);

    public abstract void onResume(Activity activity, FuncSuperType superType);

    public abstract void onPause(Activity activity, FuncSuperType superType);

    public abstract void onStop(Activity activity, FuncSuperType superType);

    public abstract void onDestroy(Activity activity, FuncSuperType superType);

    public abstract void onNewIntent(Activity activity, Intent intent, FuncSuperType superType);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, FuncSuperType superType);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig, FuncSuperType superType);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, FuncSuperType superType);

    /**
     * A phase tag that the hub compares by identity against each listener's registered value; a
     * listener bound to one value never sees calls tagged with the other.
     */
    public enum FuncSuperType {eBefore, eAfter}
}
