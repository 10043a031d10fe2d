package com.meituan.epassport.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The shared SMS resend count down of the bind-phone screens, run on the main thread.
 */
public class CountDownHandler extends Handler {

    private static CountDownHandler sInstance;

    private CountDownHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized CountDownHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CountDownHandler();
        }
        return sInstance;
    }

    /**
     * Drops the pending ticks, so a running count down ends.
     */
    public void stop() {
        removeCallbacksAndMessages(null);
    }
}
