/*
 * Looks up the ActivityLifecycle that the ActivityLifecycleMonitor singleton tracks for an
 * Activity context, and returns null for any other context.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;

public class LifecycleHelper {


    public static ActivityLifecycle getLifecycle(Context context) {
        ActivityLifecycle lifecycle = null;
        if (context instanceof Activity) {
            lifecycle = ActivityLifecycleMonitor.getInstance().getActivityLifecycle((Activity) context);
        } else {
            // A null context also fails instanceof and lands here, where it is logged as "null"
            // and null is returned.
            CodeLogUtils.e(LifecycleHelper.class, "getContext() is not an instance of Activity" + " , getContext()=" + (context != null ? context.getClass().getSimpleName() : "null"));
        }
        return lifecycle;
    }
}
