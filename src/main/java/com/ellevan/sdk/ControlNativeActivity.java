package com.ellevan.sdk;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Works like ControlActivity but extends NativeActivity, for apps whose main loop runs in native
 * code. Each override calls SDKControl with eBefore, then the superclass method, then SDKControl
 * with eAfter, and then logs. The log tag is also ControlActivity, so logcat output from both
 * classes mixes under one tag. onCreate ends with SDKControl.init, after both creation hooks.
 */
public class ControlNativeActivity extends NativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NativeActivity's super.onCreate loads the native library named in the manifest and
        // starts native code, so this eBefore hook runs before any native code exists.
        SDKControl.getInstance().onCreate(this, iPlugin.FuncSuperType.eBefore);
        super.onCreate(savedInstanceState);
        SDKControl.getInstance().onCreate(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onCreate");
        // Runs only after super.onCreate has started native code and the eAfter hook has returned.
        SDKControl.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        SDKControl.getInstance().onResume(this, iPlugin.FuncSuperType.eBefore);
        super.onResume();
        SDKControl.getInstance().onResume(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onResume");
    }

    @Override
    protected void onPause() {
        SDKControl.getInstance().onPause(this, iPlugin.FuncSuperType.eBefore);
        super.onPause();
        SDKControl.getInstance().onPause(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onPause");
    }

    @Override
    protected void onDestroy() {
        SDKControl.getInstance().onDestroy(this, iPlugin.FuncSuperType.eBefore);
        super.onDestroy();
        SDKControl.getInstance().onDestroy(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls this only for a reused instance. The new intent reaches the hooks only
        // through this parameter, because getIntent still returns the original one.
        SDKControl.getInstance().onNewIntent(this, intent, iPlugin.FuncSuperType.eBefore);
        super.onNewIntent(intent);
        SDKControl.getInstance().onNewIntent(this, intent, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onNewIntent");
    }

    @Override
    protected void onRestart() {
        SDKControl.getInstance().onRestart(this, iPlugin.FuncSuperType.eBefore);
        super.onRestart();
        SDKControl.getInstance().onRestart(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onRestart");
    }

    @Override
    protected void onStart() {
        SDKControl.getInstance().onStart(this, iPlugin.FuncSuperType.eBefore);
        super.onStart();
        SDKControl.getInstance().onStart(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onStart");
    }

    @Override
    protected void onStop() {
        SDKControl.getInstance().onStop(this, iPlugin.FuncSuperType.eBefore);
        super.onStop();
        SDKControl.getInstance().onStop(this, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onStop");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null when the started activity returned no intent. The three values reach
        // both hooks and super unchanged.
        SDKControl.getInstance().onActivityResult(this, requestCode, resultCode, data, iPlugin.FuncSuperType.eBefore);
        super.onActivityResult(requestCode, resultCode, data);
        SDKControl.getInstance().onActivityResult(this, requestCode, resultCode, data, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for the changes the manifest declares under configChanges. Other
        // changes recreate the activity and run the destroy and create hooks instead.
        SDKControl.getInstance().onConfigurationChanged(this, newConfig, iPlugin.FuncSuperType.eBefore);
        super.onConfigurationChanged(newConfig);
        SDKControl.getInstance().onConfigurationChanged(this, newConfig, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onConfigurationChanged");
    }


    /**
     * The framework delivers this callback only from API 23 (M), the level this annotation
     * declares to lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // permissions and grantResults line up by index, and the same arrays go to both hooks and
        // super.
        SDKControl.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults, iPlugin.FuncSuperType.eBefore);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKControl.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults, iPlugin.FuncSuperType.eAfter);
        Log.i("ControlActivity","onRequestPermissionsResult");
    }

}
