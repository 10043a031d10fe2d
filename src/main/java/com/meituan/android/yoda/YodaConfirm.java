package com.meituan.android.yoda;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.callbacks.PageDataCallback;

/**
 * Entry of the verification flow: fetches the page data of a request code and shows the
 * verification it asks for. The listener receives the response code, an error or the cancel.
 */
public final class YodaConfirm {

    private final FragmentActivity mActivity;
    private final YodaResponseListener mListener;

    private YodaConfirm(FragmentActivity activity, YodaResponseListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public static YodaConfirm getInstance(FragmentActivity activity, YodaResponseListener listener) {
        Entrance.initContext(activity);
        return new YodaConfirm(activity, listener);
    }

    public void startConfirm(String requestCode) {
        PageDataCallback.instance(mActivity, mListener).createCall(requestCode);
    }
}
