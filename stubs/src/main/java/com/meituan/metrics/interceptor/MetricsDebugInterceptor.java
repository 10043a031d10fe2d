// Stand-in for the metrics SDK's debug hook: prints each metrics event to logcat.
package com.meituan.metrics.interceptor;

import android.util.Log;

import java.util.Map;

public class MetricsDebugInterceptor extends MetricsInterceptor {

    @Override
    public void onNewEvent(String type, Map<String, Object> data) {
        Log.d("MetricsDebug", type + " " + data);
    }
}
