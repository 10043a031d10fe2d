/*
 * A Callback whose onSuccess and onFailure only post to a main-looper Handler. Subclasses
 * therefore receive results in onSuccessOnUIThread and onFailureOnUIThread on the UI thread, after
 * the call returns and in post order. CallbackAsyncDecorator relies on this and calls such
 * callbacks directly.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

public abstract class UICallback<T> implements Callback<T> {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final T content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUIThread(content);
            }
        });
    }

    @Override
    public void onFailure(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailureOnUIThread(code, message);
            }
        });
    }

    /**
     * 调用成功通知(UI线程调用)
     *
     * @param content 包含返回结果的流
     */
    public abstract void onSuccessOnUIThread(T content);

    /**
     * 调用出错通知(UI线程调用)
     * @param code 错误码
     * @param message 错误信息
     */
    public abstract void onFailureOnUIThread(int code, String message);
}
