// Stand-in for the metrics SDK's logger: logcat while Metrics.debug is on.
package com.meituan.metrics.util;

import android.util.Log;

import com.meituan.metrics.Metrics;

public class LogUtil {

    public static void d(String msg) {
        d("metrics", msg);
    }

    public static void d(String tag, String msg) {
        if (Metrics.debug) Log.d(tag, msg);
    }
}
