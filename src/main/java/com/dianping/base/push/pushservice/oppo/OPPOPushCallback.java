/*
 * The OPPO SDK calls onRegister with a result code and register id. Only code 0 with a non-empty
 * id reaches ThirdPartyTokenManager, which stores it under the OPPO channel's key.
 */
package com.dianping.base.push.pushservice.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;
import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * Takes the OPPO registration result: on success (code 0) the register id is kept as the OPPO
 * channel's token.
 */
public class OPPOPushCallback implements PushCallback {

    private static final String TAG = "OPPOPushCallback";

    private final Context context;

    public OPPOPushCallback(Context context) {
        // Keeps the application context rather than the one passed in, so no activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onRegister(int responseCode, String registerId) {
        // An empty id is treated as a failure even with code 0, so no empty value is passed to
        // bindToken.
        if (responseCode != 0 || TextUtils.isEmpty(registerId)) {
            Log.i(TAG, "OPPO push register failed, code " + responseCode);
            return;
        }
        ThirdPartyTokenManager.instance(context).bindToken(StatisticsProtocol.PUSH_CHANNEL_OPPO, registerId);
    }
}
