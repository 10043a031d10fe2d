/*
 * Runs call() on the scheduler's IO thread and posts the outcome through a Handler, which falls
 * back to the main looper when none is given. A result goes to onSuccess, and an exception from
 * call() or from onSuccess goes to onException, which logs it by default. Each execute runs call()
 * once more, so one task can be executed again.
 */
package com.sankuai.xm.base;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.concurrent.Callable;

/**
 * Runs call() on an IO thread and hands its result to onSuccess, or its failure to onException,
 * on the handler's thread (the main thread when the handler is null).
 */
public abstract class BaseAsyncTask<T> implements Callable<T> {
    private final Handler mHandler;

    public BaseAsyncTask(Handler handler) {
        // A null handler means results are delivered on the main thread.
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void execute() {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only Exception is caught, so an Error thrown by call() is not posted back.
                    final T result = call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An exception from onSuccess is routed to onException on the same
                                // thread instead of escaping into the handler's looper.
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    protected void onSuccess(T result) throws Exception {
    }

    protected void onException(Exception e) {
        // Subclasses that override this replace the logging.
        MLog.e("BaseAsyncTask", e);
    }
}
