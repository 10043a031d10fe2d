// Verification SDK's request listener (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The answer of one verification request, by its request code.
 */
public interface IRequestListener<T> {
    void onSuccess(String requestCode, @NonNull T result);

    void onError(String requestCode, @NonNull Error error);
}
