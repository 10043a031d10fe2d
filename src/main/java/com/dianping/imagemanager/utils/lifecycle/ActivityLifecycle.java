/*
 * Passes one activity's lifecycle events on to its registered listeners; pause and resume reach
 * only those that implement FullLifecycleListener. Each event iterates a copy taken under the
 * lock, so listeners may add or remove themselves while being called.
 */
package com.dianping.imagemanager.utils.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of one activity, passed on to the listeners of the views in it.
 */
public class ActivityLifecycle {

    private final List<LifecycleListener> listeners = new ArrayList<>();

    public synchronized void addListener(LifecycleListener listener) {
        // Null and duplicate listeners are ignored, so each is called at most once per event.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<LifecycleListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    void onStart() {
        for (LifecycleListener listener : snapshot()) {
            listener.onStart();
        }
    }

    void onResume() {
        for (LifecycleListener listener : snapshot()) {
            if (listener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) listener).onResume();
            }
        }
    }

    void onPause() {
        for (LifecycleListener listener : snapshot()) {
            if (listener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) listener).onPause();
            }
        }
    }

    void onStop() {
        for (LifecycleListener listener : snapshot()) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : snapshot()) {
            listener.onDestroy();
        }
        // After destroy every listener is dropped, so this lifecycle no longer holds any of them
        // once its activity is gone.
        synchronized (this) {
            listeners.clear();
        }
    }
}
