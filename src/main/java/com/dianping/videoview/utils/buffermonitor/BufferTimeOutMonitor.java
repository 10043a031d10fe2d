/*
 * Schedules a timeout check on a Handler and reports it through a TimeOutCallback. startMonitor
 * cancels any pending check and arms a new one. In forced mode the callback fires after one
 * interval; otherwise each interval asks WifiStatusMonitor for the network type, fires only when
 * it reports NONE and re-arms when it does not. stopMonitor drops the callback and all pending
 * messages.
 */
package com.dianping.videoview.utils.buffermonitor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dianping.videoview.utils.WifiStatusMonitor;

public class BufferTimeOutMonitor implements Monitor {

    private ScheduleHandler mHandler;

    public BufferTimeOutMonitor() {
        mHandler = new ScheduleHandler();
    }

    @Override
    public void startMonitor(int timeout, TimeOutCallback callback, boolean force) {
        if (mHandler.hasMessages(ScheduleHandler.MSG_MONITOR)) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler.start(callback, timeout, force);
    }

    @Override
    public void stopMonitor() {
        if (mHandler != null) {
            mHandler.stop();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the monitor and handles messages on that thread.
     */
    @SuppressLint("HandlerLeak")
    class ScheduleHandler extends Handler {

        static final int MSG_MONITOR = 1;

        boolean force;
        int timeOut;
        TimeOutCallback callback;

        void start(TimeOutCallback callback, int timeOut, boolean force) {
            if (this.callback != null) {
                this.callback = null;
            }
            this.callback = callback;
            this.timeOut = timeOut;
            this.force = force;
            // A timeout of zero or less stores the callback but schedules nothing, so it never
            // fires.
            if (timeOut > 0) {
                sendEmptyMessageDelayed(MSG_MONITOR, timeOut);
            }
        }

        void stop() {
            this.callback = null;
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_MONITOR) {
                if (force) {
                    TimeOutCallback cb = callback;
                    // Clearing the callback before it runs makes a timeout fire at most once per
                    // start.
                    stop();
                    if (cb != null) cb.onTimeOut();
                } else {
                    WifiStatusMonitor.NET_TYPE netType = WifiStatusMonitor.getInstance().getCurrentNetType();
                    if (netType == WifiStatusMonitor.NET_TYPE.NONE) {
                        TimeOutCallback cb = callback;
                        stop();
                        if (cb != null) cb.onTimeOut();
                    } else {
                        // Example: a timeout of 5000 with force false while on Wi-Fi re-checks
                        // every 5 seconds, and fires at the first check that finds NONE.
                        if (timeOut > 0) {
                            sendEmptyMessageDelayed(MSG_MONITOR, timeOut);
                        }
                    }
                }
            }
        }
    }

}
