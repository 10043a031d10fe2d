// Stand-in for the metrics SDK's traffic hook: told of each request's traffic.
package com.meituan.metrics.traffic;

public abstract class MetricsNetworkInterceptor {

    public abstract void onNetworkTraffic(TrafficRecord record);
}
