/*
 * Maps each activity to its ActivityLifecycle and forwards the application's activity callbacks to
 * it. getActivityLifecycle registers this monitor with the application on first use and creates
 * the entry lazily; callbacks for activities never asked about find no entry and do nothing. The
 * weak keys let an activity be collected, and onActivityDestroyed removes the entry and destroys
 * its listeners.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;

/**
 * Keeps one {@link ActivityLifecycle} per activity, fed by the application's activity callbacks,
 * which it registers the first time it is asked.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();

    private final WeakHashMap<Activity, ActivityLifecycle> lifecycles = new WeakHashMap<>();
    /**
     * Set once registration happens; it stays false while the activity has no application, so the
     * next call tries again.
     */
    private boolean registered;

    public static ActivityLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized ActivityLifecycle getActivityLifecycle(Activity activity) {
        if (!registered && activity.getApplication() != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            registered = true;
        }
        ActivityLifecycle lifecycle = lifecycles.get(activity);
        if (lifecycle == null) {
            lifecycle = new ActivityLifecycle();
            lifecycles.put(activity, lifecycle);
        }
        return lifecycle;
    }

    /**
     * Locked lookup, so callbacks see entries created under the same lock.
     */
    private synchronized ActivityLifecycle find(Activity activity) {
        return lifecycles.get(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityLifecycle lifecycle;
        synchronized (this) {
            // Removed under the lock but destroyed outside it, so listeners run without holding
            // the monitor's lock.
            lifecycle = lifecycles.remove(activity);
        }
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
    }
}
