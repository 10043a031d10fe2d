/*
 * Tracks the current activity and keeps one accelerometer listener alive for it. registerActivity
 * ignores finishing activities and caches the application. It records the activity in a weak
 * reference, replaces any earlier SensorHookTool with a new one registered on this activity, and
 * installs a single lifecycle callback that records each resumed activity. getCurrentActivity and
 * getApplication expose that state, and recycle unregisters the sensor and the callback and drops
 * the stored references. All state is static, so there is one tracker per process.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * design to manage lifecycle of activity , then hook the register & unregister time
 */
public class ActivityLifecycleHookTool {

    /**
     * At most one listener at a time: registerActivity unregisters the old one before replacing
     * it, so listeners do not pile up.
     */
    private static SensorHookTool sCurrentSensorHookTool = null;

    private static Application.ActivityLifecycleCallbacks sActivityLifecycleCallback = null;

    private static Application sApplication = null;

    /**
     * Weak, so holding the current activity here does not keep it from being collected once
     * destroyed.
     */
    private static WeakReference<Activity> sCurrentActivityRef = null;

    public static void registerActivity(Activity activity) {

        /* when activity not null && not destroy, start to collection event this activity*/
        if (!ViewUtil.isActivityFinishing(activity)) {

            // Taken from the first registered activity only; later calls reuse it until recycle
            // sets it back to null.
            if (null == sApplication) {
                sApplication = activity.getApplication();
            }

            ActivityLifecycleHookTool.recordActivity(activity);

            if (sCurrentSensorHookTool != null) {
                // prevent registering sensor on same activity
                if (activity.getClass().getName().equalsIgnoreCase(sCurrentSensorHookTool.mActivityName)) {
                    return;
                } else {
                    sCurrentSensorHookTool.unRegister();
                }
            }

            // register must run on the new tool before it can deliver readings; the lifecycle
            // callback is installed afterwards, and only once.
            sCurrentSensorHookTool = new SensorHookTool();
            sCurrentSensorHookTool.register(activity);
            registerActivityLifecycleCallbacks(sApplication);
        }
    }

    public static Activity getCurrentActivity() {
        // Null either when nothing has been recorded or when the recorded activity has been
        // collected.
        return sCurrentActivityRef != null ? sCurrentActivityRef.get() : null;
    }

    public static Application getApplication() {
        return sApplication;
    }

    private static void recordActivity(Activity activity) {
        if (sCurrentActivityRef != null) {
            // The same instance is already recorded, so the existing reference is kept instead of
            // allocating another.
            if (activity == sCurrentActivityRef.get()) {
                return;
            } else {
                sCurrentActivityRef.clear();
            }
        }

        sCurrentActivityRef = new WeakReference<>(activity);
    }

    private static void registerActivityLifecycleCallbacks(Application application) {
        // This guard makes repeated registerActivity calls install one callback; recycle nulls the
        // field, letting a later registration install it again.
        if (null == sActivityLifecycleCallback) {
            sActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only resume updates the current activity; no callback clears it, so the weak
                    // reference is what lets a gone activity drop.
                    recordActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            application.registerActivityLifecycleCallbacks(sActivityLifecycleCallback);
        }
    }

    public static void recycle() {
        if (sCurrentSensorHookTool != null) {
            sCurrentSensorHookTool.unRegister();
            sCurrentSensorHookTool = null;
        }

        if (sActivityLifecycleCallback != null) {
            if (sApplication != null) {
                // Unregistered from the same application it was registered on, which is why the
                // application field is cleared only at the end.
                sApplication.unregisterActivityLifecycleCallbacks(sActivityLifecycleCallback);
            }
            sActivityLifecycleCallback = null;
        }

        if (sCurrentActivityRef != null && sCurrentActivityRef.get() != null) {
            sCurrentActivityRef.clear();
            sCurrentActivityRef = null;
        }

        sApplication = null;
    }
}
