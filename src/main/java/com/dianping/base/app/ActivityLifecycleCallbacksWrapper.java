/*
 * Counts the activities that are started and not yet stopped. When the count goes from 0 to 1,
 * each monitor hears applicationEnterForeground. When it goes from 1 to 0, each hears
 * applicationEnterBackground. Monitors are added once each and are never removed here.
 */
package com.dianping.base.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the started pages of the app and tells the monitors when the count leaves or reaches 0.
 */
public class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds no nulls and no duplicates, because addApplicationSwitchMonitor checks both.
     */
    private final List<ApplicationSwitchMonitor> monitors = new ArrayList<ApplicationSwitchMonitor>();
    private int startedActivities;

    public void addApplicationSwitchMonitor(ApplicationSwitchMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count. The first start sees 0, notifies and leaves
        // 1; a second start sees 1 and notifies nobody.
        if (startedActivities++ == 0) {
            // The loop runs over a copy, so a monitor that adds another monitor during the call
            // does not disturb it.
            for (ApplicationSwitchMonitor monitor : new ArrayList<ApplicationSwitchMonitor>(monitors)) {
                monitor.applicationEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The first check keeps the count from going below 0 on a stop with no counted start. Only
        // the step from 1 to 0 notifies.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (ApplicationSwitchMonitor monitor : new ArrayList<ApplicationSwitchMonitor>(monitors)) {
                monitor.applicationEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
