package com.dianping.imagemanager.utils.lifecycle;

/**
 * A {@link LifecycleListener} that is also told of pause and resume.
 */
public interface FullLifecycleListener extends LifecycleListener {

    void onPause();

    void onResume();
}
