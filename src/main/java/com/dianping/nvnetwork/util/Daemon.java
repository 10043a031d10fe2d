package com.dianping.nvnetwork.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background looper thread of the network layer, started on first use.
 */
public class Daemon {

    private static HandlerThread thread;

    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("nvnetwork_daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
