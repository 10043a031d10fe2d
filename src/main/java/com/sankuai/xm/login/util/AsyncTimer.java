/*
 * Fires a TimerCallback after a delay, once or repeatedly, by posting one Runnable to a Handler;
 * stopTimer clears the running flag and all pending posts.
 */
package com.sankuai.xm.login.util;

import android.os.Handler;

import com.sankuai.xm.protobase.ProtoLog;

public class AsyncTimer {
    /**
     * With no Looper given, it binds to the creating thread's Looper, which is where callbacks
     * run.
     */
    private Handler mHandler = new Handler();
    private int mInterval = 0;
    private boolean mRepeat = false;
    private TimerCallback mCallback = null;
    private boolean mIsRunning = false;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                mCallback.onTimeOut();
                if (mRepeat) {
                    // The interval is reread on each repost, so setInterval alters later ticks.
                    mHandler.postDelayed(mRunnable, mInterval);
                }
            }
        }
    };

    public AsyncTimer(TimerCallback callback, int interval, boolean repeat) {
        mCallback = callback;
        mInterval = interval;
        mRepeat = repeat;
    }

    public void startTimer() {
        ProtoLog.log("AsyncTimer.startTimer");
        mIsRunning = true;
        // Removing first makes a restart reset the countdown instead of queuing two runs.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, mInterval);
    }

    public void stopTimer() {
        ProtoLog.log("AsyncTimer.stopTimer");
        mIsRunning = false;
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacksAndMessages(null);
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public interface TimerCallback {
        void onTimeOut();
    }
}
