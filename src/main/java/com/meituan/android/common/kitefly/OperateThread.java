/*
 * A worker thread with a message loop that runs posted tasks in order; its Handler is made on the
 * first post, so start must be called before posting.
 */
package com.meituan.android.common.kitefly;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meituan.android.common.kitefly.utils.Logw;

class OperateThread extends HandlerThread {

    private Handler mWorkerHandler;
    private LogProcessor mLogProcessor;

    OperateThread(String name, LogProcessor logProcessor) {
        super(name);
        mLogProcessor = logProcessor;
    }

    void postTask(Runnable r) {
        try {
            if (mWorkerHandler == null) {
                prepareHandler();
            }
            mWorkerHandler.post(r);
        } catch (Throwable e) {
            Logw.e("FLY_DEBUG", "OperateThread postTask", e);
            if (mLogProcessor != null) {
                mLogProcessor.reportSelf(e);
            }
        }
    }

    /**
     * getLooper returns null when the thread is not alive, and that case is stored as a crash log;
     * the Handler constructor then fails, and postTask catches and reports that error too.
     */
    void prepareHandler() {
        Looper looper = getLooper();
        if(looper == null && mLogProcessor != null) {
            mLogProcessor.reportSelf(new IllegalArgumentException("looper is null" + isAlive()));
        }
        mWorkerHandler = new Handler(looper);
    }
}
