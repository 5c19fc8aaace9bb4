/*
 * Wraps the application's attachBaseContext and onCreate with eBefore and eAfter calls on the
 * SDKControl singleton. attachBaseContext runs first, so its hooks receive the raw base context.
 */
package com.ellevan.sdk;

import android.app.Application;
import android.content.Context;

public class ControlApplication extends Application {
    @Override
    public void onCreate() {
        SDKControl.getInstance().onAppCreate(this, iPlugin.FuncSuperType.eBefore);
        super.onCreate();
        SDKControl.getInstance().onAppCreate(this, iPlugin.FuncSuperType.eAfter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        SDKControl.getInstance().attachBaseContext(base, iPlugin.FuncSuperType.eBefore);
        super.attachBaseContext(base);
        SDKControl.getInstance().attachBaseContext(base, iPlugin.FuncSuperType.eAfter);
    }
}
