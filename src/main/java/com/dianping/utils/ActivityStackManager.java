/*
 * Tracks the app's live activities in creation order so they can all be finished at once. The
 * first getInstance call makes the singleton and registers it with the application. Only the
 * created and destroyed callbacks change the list. The list holds weak references, so an entry
 * never keeps an activity alive.
 */
package com.dianping.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, kept from the application's lifecycle callbacks (the
 * application makes the instance in its onCreate).
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityStackManager instance;

    /**
     * Entries whose activity has been collected stay until onActivityDestroyed prunes them.
     */
    private final List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
            com.dianping.app.DPApplication.instance().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Finishes every open activity.
     */
    public void popAllActivityFromStack() {
        // Loops over a copy, so the list may change while activities are finished without breaking
        // the iteration.
        for (WeakReference<Activity> ref : new ArrayList<WeakReference<Activity>>(stack)) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, before the destroy callbacks arrive; those callbacks then find nothing
        // to remove.
        stack.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Walks backwards so removing at i does not shift the entries still to visit; it also
        // drops entries whose activity was already collected.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a == null || a == activity) {
                stack.remove(i);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
