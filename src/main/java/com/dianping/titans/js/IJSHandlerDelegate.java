package com.dianping.titans.js;

import android.content.Context;
import android.content.Intent;

/**
 * What a JSB performer gets for one call: the page's context, the way to answer it, and a hook
 * for the result of a screen it opens.
 */
public interface IJSHandlerDelegate<T> {

    Context getContext();

    void successCallback(T result);

    void failCallback(T result);

    void setOnActivityResultListener(OnActivityResultListener listener);

    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
