/*
 * Wraps a Callback in a WeakReference, so holding this wrapper does not keep the real callback
 * reachable. Each success or failure is passed on only while the referent still exists; once it
 * has been collected, the call is silently dropped.
 */
package com.sankuai.xm.ui.util;

import com.sankuai.xm.im.Callback;

import java.lang.ref.WeakReference;

public class WeakReferenceCallback<T> implements Callback<T> {
    private WeakReference<Callback<T>> mCallback;

    public WeakReferenceCallback(Callback<T> callback) {
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void onSuccess(T result) {
        Callback<T> callback = mCallback.get();
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        Callback<T> callback = mCallback.get();
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
