package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The outcome of a verification started with YodaConfirm.
 */
public interface YodaResponseListener {

    /**
     * Verified: responseCode goes with requestCode back to the business call.
     */
    void onYodaResponse(String requestCode, String responseCode);

    void onError(String requestCode, Error error);

    void onCancel(String requestCode);
}
