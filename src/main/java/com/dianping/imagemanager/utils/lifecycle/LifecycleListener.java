package com.dianping.imagemanager.utils.lifecycle;

/**
 * Told when the activity that holds a view starts, stops and is destroyed.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
