package com.dianping.videoview.utils.buffermonitor;

/**
 * Watches a wait (buffering) and calls back when it lasts longer than a timeout.
 */
public interface Monitor {

    /**
     * force makes the timeout count even when the network is not the reason for the wait.
     */
    void startMonitor(int timeout, TimeOutCallback callback, boolean force);

    void stopMonitor();

    interface TimeOutCallback {
        void onTimeOut();
    }
}
