/*
 * Adapts IMClient.OperationCallback so that results arrive on the Android main thread: onResult
 * posts the content through a main-looper Handler, and subclasses implement onResultOnUIThread
 * instead.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

public abstract class OperationUICallback<T> extends IMClient.OperationCallback<T> {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onResult(final T content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onResultOnUIThread(content);
            }
        });
    }

    /**
     * 通知调用结果(UI线程调用)
     *
     * @param content 调用结果
     */
    public abstract void onResultOnUIThread(T content);
}
