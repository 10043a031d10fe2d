// Stand-in for the Meizu push SDK: there is no Meizu push service, so registration gives no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MzPushManager", "Meizu push is not supported here; no push id");
    }
}
