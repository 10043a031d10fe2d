// Stand-in for the push SDK's own long-connection push service: the connection to the push server is not
// rebuilt, so starting it only marks it started and no push token is ever received.
package com.dianping.base.push.pushservice.dp;

import android.content.Context;
import android.util.Log;

public class DPPushService {

    private static volatile boolean started;

    public static void start(Context context, String source) {
        started = true;
        Log.i("DPPushService", "push service started (no connection), source " + source);
    }

    public static void stop(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
