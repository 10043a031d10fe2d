/*
 * Wraps a Callback so that results reach it off the caller's thread. A plain callback is invoked
 * on ThreadPoolScheduler's IO thread. A UICallback or OperationUICallback is invoked directly,
 * because those already post to the main looper themselves. A null wrapped callback turns both
 * methods into no-ops.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class CallbackAsyncDecorator<T> implements Callback<T> {
    private Callback<T> mCallback;
    private boolean mUIThread;

    public CallbackAsyncDecorator(Callback<T> callback) {
        mCallback = callback;

        // The type is checked once, at construction; for null or any other Callback mUIThread
        // stays false, so results go to the IO pool.
        if (callback != null && (callback instanceof UICallback || callback instanceof OperationUICallback)) {
            mUIThread = true;
        }
    }

    @Override
    public void onSuccess(final T content) {
        if (mCallback != null) {
            if (mUIThread) {
                mCallback.onSuccess(content);
            } else {
                ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(content);
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(final int code, final String message) {
        if (mCallback != null) {
            if (mUIThread) {
                mCallback.onFailure(code, message);
            } else {
                ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFailure(code, message);
                    }
                });
            }
        }
    }

}
