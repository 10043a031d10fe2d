/*
 * Wraps a single-thread scheduled executor tagged with an integer key. It records the worker
 * thread its factory creates, so callers can test whether a thread name belongs to that worker.
 */
package com.sankuai.xm.threadpool;

import android.text.TextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class BaseSingleScheduledExecutor {
    private int mKey;
    private Thread mThread;
    private ScheduledExecutorService mExecutor;

    public BaseSingleScheduledExecutor(int key) {
        mKey = key;
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                String name = "BaseSingleScheduledExecutor_" + key;
                // Keeps the last thread created, which same() reads.
                mThread = new Thread(r, name);
                return mThread;
            }
        });
    }

    public int getKey() {
        return mKey;
    }

    public ScheduledExecutorService getExecutor() {
        return mExecutor;
    }

    public boolean same(String threadName) {
        // Compares by name only, so any thread with an equal name also matches.
        return TextUtils.equals(threadName, mThread == null?"":mThread.getName());
    }
}
