// Stand-in for the OPPO push SDK: there is no OPPO push service, so registration answers "not supported" with
// no register id.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {

    /** The response code the SDK gives when the system does not support OPPO push. */
    public static final int CODE_NOT_SUPPORTED = -1;

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_SUPPORTED, null);
        }
    }
}
