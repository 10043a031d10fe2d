// Stand-in for the metrics SDK's event hook: sees each metrics event before it is reported.
package com.meituan.metrics.interceptor;

import java.util.Map;

public abstract class MetricsInterceptor {

    public abstract void onNewEvent(String type, Map<String, Object> data);
}
