/*
 * A singleton hub that fans application and activity lifecycle calls out to two kinds of
 * receivers. Plugins sit in an ordered list and get every call along with its phase argument.
 * Per-callback listener maps fire a listener only when the call's phase equals the phase it was
 * registered with. In every dispatch method the plugins run before the listeners. On the first
 * application-level call, manifest meta-data names classes whose static registerListen() is
 * invoked by reflection so they can register themselves. init runs once, with plugins first and
 * then init listeners.
 */
package com.ellevan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SDKControl extends iPlugin {
    /**
     * Created eagerly when the class loads, so there is exactly one instance and getInstance never
     * returns null.
     */
    private static SDKControl instance = new SDKControl();
    /**
     * The no-argument Handler binds to the Looper of the thread that runs this initializer, which
     * is the thread that first loads the class; if that thread has no Looper, construction throws.
     */
    private Handler handler = new Handler();
    /**
     * Kept in insertion order with duplicates allowed, so a plugin added twice receives every call
     * twice.
     */
    private ArrayList<iPlugin> pluginArrayList = new ArrayList<>();
    private ArrayList<InitListen> initListenArrayList = new ArrayList<>();

    /**
     * Each map is keyed by listener with its phase as the value. Adding the same listener again
     * replaces its phase, so a listener is bound to one phase per callback. HashMap gives no
     * defined firing order among listeners.
     */
    private HashMap<AppCreateListen, FuncSuperType> appOnCreate = new HashMap<>();
    private HashMap<AppCommandListen, FuncSuperType> appAttachBaseContext = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnCreate = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnStart = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnRestart = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnResume = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnPause = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnStop = new HashMap<>();
    private HashMap<ActivityCommandListen, FuncSuperType> actOnDestroy = new HashMap<>();
    private HashMap<ActivityNewIntentListen, FuncSuperType> actOnNewIntent = new HashMap<>();
    private HashMap<ActivityActivityResultListen, FuncSuperType> actOnActivityResult = new HashMap<>();
    private HashMap<ActivityConfigurationChangedListen, FuncSuperType> actOnConfigurationChanged = new HashMap<>();
    private HashMap<ActivityRequestPermissionsResultListen, FuncSuperType> actOnRequestPermissionsResult = new HashMap<>();

    /**
     * Set before the guarded work starts, so any later call does nothing, even one made from
     * inside a plugin's init.
     */
    private boolean isInit = false;
    /**
     * Set before the meta-data scan begins, so a scan that fails is not retried.
     */
    private boolean isRegisterListen = false;

    public static SDKControl getInstance() {
        return instance;
    }

    private SDKControl() {
    }

    // Once only: calls the static registerListen() of every class named by a
    // manifest meta-data entry whose key starts with "SDKControl".
    private void registerListen(Context context) {
        if (!isRegisterListen) {
            isRegisterListen = true;
            try {
                ApplicationInfo appInfo = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // A manifest with no meta-data leaves metaData null, and nothing is registered.
                if (appInfo.metaData != null) {
                    Set<String> keys = appInfo.metaData.keySet();
                    for (String key : keys) {
                        if (key.startsWith("SDKControl")) {
                            // getString returns null for a non-string value, and
                            // Class.forName(null) then throws. The inner catch logs that failure,
                            // so the remaining keys are still processed.
                            String val = appInfo.metaData.getString(key);
                            try {
                                Class<?> listenClass = Class.forName(val);
                                // The class needs a public no-argument method; invoke(null)
                                // succeeds only if that method is static, otherwise it throws and
                                // this entry is skipped.
                                Method register = listenClass.getMethod("registerListen");
                                register.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Logged even when the package lookup failed.
            Log.i("SDKControl", "registerListen");
        }
    }

    /**
     * Nothing checks whether init has already run, so a plugin added after init() never has its
     * init called.
     */
    public void addPlugin(iPlugin plugin) {
        pluginArrayList.add(plugin);
    }

    public void addInitListen(InitListen listen) {
        initListenArrayList.add(listen);
    }

    /**
     * Plugins are initialised before any InitListen, each list in the order it was added; calls
     * after the first are ignored even with a different activity.
     */
    @Override
    public void init(Activity activity) {
        if (!isInit) {
            isInit = true;
            for (iPlugin ip : pluginArrayList) {
                ip.init(activity);
            }

            for (InitListen il : initListenArrayList) {
                il.init(activity);
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * acl fires only on onAppCreate calls whose phase equals superType. A null superType matches
     * only calls that also pass null.
     */
    public void addAppOnCreate(FuncSuperType superType, AppCreateListen acl) {
        appOnCreate.put(acl, superType);
    }

    /**
     * acl receives the Context given to attachBaseContext, not an Application.
     */
    public void addAppAttachBaseContext(FuncSuperType superType, AppCommandListen acl) {
        appAttachBaseContext.put(acl, superType);
    }

    /**
     * The same listener object may also be added to the start, resume or other activity maps; each
     * map holds its own phase for it.
     */
    public void addActOnCreate(FuncSuperType superType, ActivityCommandListen acl) {
        actOnCreate.put(acl, superType);
    }

    public void addActOnStart(FuncSuperType superType, ActivityCommandListen acl) {
        actOnStart.put(acl, superType);
    }

    public void addActOnRestart(FuncSuperType superType, ActivityCommandListen acl) {
        actOnRestart.put(acl, superType);
    }

    public void addActOnResume(FuncSuperType superType, ActivityCommandListen acl) {
        actOnResume.put(acl, superType);
    }

    public void addActOnPause(FuncSuperType superType, ActivityCommandListen acl) {
        actOnPause.put(acl, superType);
    }

    public void addActOnStop(FuncSuperType superType, ActivityCommandListen acl) {
        actOnStop.put(acl, superType);
    }

    public void addActOnDestroy(FuncSuperType superType, ActivityCommandListen acl) {
        actOnDestroy.put(acl, superType);
    }

    public void addActOnNewIntent(FuncSuperType superType, ActivityNewIntentListen anil) {
        actOnNewIntent.put(anil, superType);
    }

    public void addActOnActivityResult(FuncSuperType superType, ActivityActivityResultListen aarl) {
        actOnActivityResult.put(aarl, superType);
    }

    public void addActOnConfigurationChanged(FuncSuperType superType, ActivityConfigurationChangedListen accl) {
        actOnConfigurationChanged.put(accl, superType);
    }

    public void addActOnRequestPermissionsResult(FuncSuperType superType, ActivityRequestPermissionsResultListen arprl) {
        actOnRequestPermissionsResult.put(arprl, superType);
    }

    @Override
    public void onAppCreate(Application app, FuncSuperType superType) {
        // Runs before both loops so that listeners registered by the reflected classes are already
        // in appOnCreate when the second loop reads it.
        registerListen(app);
        for (iPlugin il : pluginArrayList) {
            il.onAppCreate(app, superType);
        }
        for (Map.Entry<AppCreateListen, FuncSuperType> lis : appOnCreate.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onCreate(app);
            }
        }
    }

    @Override
    public void attachBaseContext(Context context, FuncSuperType superType) {
        // Whichever of attachBaseContext or onAppCreate is called first performs the scan; the
        // other finds isRegisterListen already set.
        registerListen(context);
        for (iPlugin il : pluginArrayList) {
            il.attachBaseContext(context, superType);
        }
        for (Map.Entry<AppCommandListen, FuncSuperType> lis : appAttachBaseContext.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onApplication(context);
            }
        }
    }


    /**
     * Activity callbacks never trigger the meta-data scan, so listeners from it exist here only
     * after one of the two application-level methods has run.
     */
    @Override
    public void onCreate(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onCreate(activity, superType);
        }
        // Example: listeners A registered with eBefore and B with eAfter; a call with eBefore runs
        // A only, and a later call with eAfter runs B only.
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnCreate.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onStart(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onStart(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnStart.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onRestart(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnRestart.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onResume(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnResume.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onPause(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onPause(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnPause.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onStop(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnStop.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onDestroy(activity, superType);
        }
        for (Map.Entry<ActivityCommandListen, FuncSuperType> lis : actOnDestroy.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivity(activity);
            }
        }
    }

    /**
     * The intent is forwarded unchanged, first to every plugin and then to matching listeners.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onNewIntent(activity, intent, superType);
        }

        for (Map.Entry<ActivityNewIntentListen, FuncSuperType> lis : actOnNewIntent.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onNewIntent(activity, intent);
            }
        }
    }

    /**
     * Nothing is filtered by requestCode here, so every matching listener sees every result and
     * must check its own code.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onActivityResult(activity, requestCode, resultCode, data, superType);
        }

        for (Map.Entry<ActivityActivityResultListen, FuncSuperType> lis : actOnActivityResult.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onConfigurationChanged(activity, newConfig, superType);
        }

        for (Map.Entry<ActivityConfigurationChangedListen, FuncSuperType> lis : actOnConfigurationChanged.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onConfigurationChanged(activity, newConfig);
            }
        }
    }

    /**
     * The same permissions and grantResults array references go to every receiver, so a change one
     * receiver makes is visible to those after it.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, FuncSuperType superType) {
        for (iPlugin il : pluginArrayList) {
            il.onRequestPermissionsResult(activity, requestCode, permissions, grantResults, superType);
        }

        for (Map.Entry<ActivityRequestPermissionsResultListen, FuncSuperType> lis : actOnRequestPermissionsResult.entrySet()) {
            if (lis.getValue() == superType) {
                lis.getKey().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Called once from init(), after all plugins have been initialised.
     */
    public interface InitListen {
        void init(Activity activity);
    }

    /**
     * Receives the Application itself, unlike AppCommandListen, which gets only a Context.
     */
    public interface AppCreateListen {
        void onCreate(Application app);
    }

    public interface AppCommandListen {
        void onApplication(Context context);
    }

    /**
     * Shared by seven activity callbacks; the map the listener was added to decides which callback
     * calls it.
     */
    public interface ActivityCommandListen {
        void onActivity(Activity activity);
    }

    public interface ActivityNewIntentListen {
        void onNewIntent(Activity activity, Intent intent);
    }

    public interface ActivityActivityResultListen {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public interface ActivityRequestPermissionsResultListen {
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface ActivityConfigurationChangedListen {
        void onConfigurationChanged(Activity activity, Configuration newConfig);
    }
}
