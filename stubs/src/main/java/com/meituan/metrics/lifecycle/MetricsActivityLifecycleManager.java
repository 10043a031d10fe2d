// Stand-in for the metrics SDK's page tracker: the current activity and the last actions, sent with crashes.
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public class MetricsActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final int MAX_ACTIONS = 20;
    private static final LinkedList<String> sActions = new LinkedList<String>();
    public static volatile String currentActivity = "";

    public static void logAction(String action) {
        synchronized (sActions) {
            sActions.addLast(action);
            while (sActions.size() > MAX_ACTIONS) sActions.removeFirst();
        }
    }

    /**
     * The last actions, oldest first, each followed by "->".
     */
    public static String getActions() {
        StringBuilder sb = new StringBuilder();
        synchronized (sActions) {
            for (String action : sActions) sb.append(action).append("->");
        }
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logAction(activity.getClass().getSimpleName() + ":create");
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity.getClass().getName();
        logAction(activity.getClass().getSimpleName() + ":resume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logAction(activity.getClass().getSimpleName() + ":pause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logAction(activity.getClass().getSimpleName() + ":destroy");
    }
}
