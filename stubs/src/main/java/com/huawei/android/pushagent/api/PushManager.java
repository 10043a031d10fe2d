// Stand-in for the Huawei push SDK: there is no Huawei push service, so a token request gives no token.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void requestToken(Context context) {
        Log.i("HWPushManager", "Huawei push is not supported here; no token");
    }
}
