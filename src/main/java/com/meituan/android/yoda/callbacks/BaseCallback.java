/*
 * Base for verification request callbacks. Subclasses start a request in createCall and report
 * through mFragmentSwitchListener, which they set in their constructors, often through
 * proxyListener. The activity is held only weakly, so getActivity can return null and callers must
 * handle that.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

abstract class BaseCallback {
    IFragmentSwitchListener mFragmentSwitchListener;

    private Context mApplicationContext;

    /**
     * Stays null when the constructor got a null activity, so getActivity then always returns
     * null.
     */
    private WeakReference<FragmentActivity> mActivityRef = null;

    protected BaseCallback(FragmentActivity activity) {
        if (activity != null) {
            mApplicationContext = activity.getApplicationContext();
            mActivityRef = new WeakReference<>(activity);
        }
    }


    public abstract void createCall(String requestCode);

    protected FragmentActivity getActivity() {
        // Returns null both when the activity has been collected and when it is finishing.
        return mActivityRef != null && !ViewUtil.isActivityFinishing(mActivityRef.get()) ? mActivityRef.get() : null;
    }

    IFragmentSwitchListener proxyListener(final YodaResponseListener listener) {
        // A null listener comes back as null, so subclasses must null-check
        // mFragmentSwitchListener. A listener that already handles fragment switches is reused as
        // it is.
        if (listener == null || listener instanceof IFragmentSwitchListener) {
            return (IFragmentSwitchListener) listener;
        }

        // Wraps a plain response listener: fragment and list switches are dropped, while response,
        // cancel and error are forwarded.
        return new IFragmentSwitchListener() {
            @Override
            public void onFragmentSwitch(String requestCode, int nextType, Bundle config) {

            }

            @Override
            public void onListSwitch(String requestCode, int typeCount, Bundle configs) {

            }

            @Override
            public void onYodaResponse(String requestCode, String message) {
                listener.onYodaResponse(requestCode, message);
            }

            @Override
            public void onCancel(String requestCode) {
                listener.onCancel(requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                listener.onError(requestCode, error);
            }
        };
    }
}
