// Stand-in for the Xiaomi push SDK: there is no Xiaomi push service, so registration gives no reg id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "Xiaomi push is not supported here; no reg id");
    }
}
