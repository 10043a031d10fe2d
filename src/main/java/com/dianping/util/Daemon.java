package com.dianping.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One shared background thread for small jobs (saving configs, requesting the dpid), so they run
 * off the main thread and one after another.
 */
public class Daemon {

    private static HandlerThread thread;

    /**
     * Starts the thread on first use and returns its looper.
     */
    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
