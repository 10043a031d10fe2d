/*
 * Runs jobs on a cached thread pool, either at once or after a delay timed by a main-looper
 * Handler that hands the job to the pool when it fires. Once die is called, the pool is shut down
 * and pending delayed posts are removed. A dead instance cannot be restarted, and later doNow or
 * doLater calls are silently ignored.
 */
package com.meituan.android.yoda.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Farmer {

    private Handler mHandler;
    private ExecutorService mRealFarmer;

    private Farmer() {
        mRealFarmer = Executors.newCachedThreadPool();
    }

    public static Farmer born() {
        return new Farmer();
    }

    public Farmer doNow(Runnable job) {
        return doLater(job, 0);
    }

    public Farmer doLater(final Runnable job, long delay) {
        if (isDead()) {
            return this;
        } else if (delay <= 0) {
            mRealFarmer.execute(job);
        } else {
            prepareHandler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecks because die may run while the delay is pending; without this check,
                    // execute would be called on a shut-down pool, which rejects new jobs.
                    if (!isDead()) {
                        mRealFarmer.execute(job);
                    }
                }
            }, delay);
        }
        return this;
    }

    public void die() {
        if (mRealFarmer != null) {
            mRealFarmer.shutdown();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void prepareHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public boolean isDead() {
        return mRealFarmer == null || mRealFarmer.isShutdown() || mRealFarmer.isTerminated();
    }
}
