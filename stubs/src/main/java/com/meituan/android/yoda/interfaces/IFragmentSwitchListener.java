// Verification SDK's flow listener (outside code, written from its callers): the next step, the list of steps, the result.
package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;

public interface IFragmentSwitchListener extends YodaResponseListener {

    /**
     * Go on to the verification of type nextType.
     */
    void onFragmentSwitch(String requestCode, int nextType, Bundle config);

    /**
     * Show the list of verifications to choose from.
     */
    void onListSwitch(String requestCode, int index, Bundle bundle);

    @Override
    void onYodaResponse(String requestCode, String responseCode);

    @Override
    void onCancel(String requestCode);

    @Override
    void onError(String requestCode, Error error);
}
