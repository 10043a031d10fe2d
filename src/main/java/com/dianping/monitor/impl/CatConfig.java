package com.dianping.monitor.impl;

/**
 * Where the monitor reports go.
 */
class CatConfig {

    private static final String METRIX_URL = "http://metrics.example/broker-service/api/metric";

    static String getMetrixUrl() {
        return METRIX_URL;
    }
}
