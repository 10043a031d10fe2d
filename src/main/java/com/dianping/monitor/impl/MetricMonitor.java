package com.dianping.monitor.impl;

import java.util.List;

/**
 * A metric report: tags and value lists, sent as one record.
 */
public interface MetricMonitor {

    MetricMonitor addValues(String key, List<Float> value);

    MetricMonitor addTags(String key, String value);

    MetricMonitor addExtra(String extra);

    void send();

    void sendCpuUpload(String page, Float... value);

    void sendFpsUplaod(String page, Float... value);

    void sendMemUplaod(String page, Float... value);
}
