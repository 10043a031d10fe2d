// Stand-in for the metrics SDK's speed meter: named steps with times since the task began, reported through Metrics.
package com.meituan.metrics.speedmeter;

import android.os.SystemClock;

import com.meituan.metrics.Metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricsSpeedMeterTask {
    private final String name;
    private final String type;
    private final long start = SystemClock.elapsedRealtime();
    private final Map<String, Object> steps = new LinkedHashMap<String, Object>();

    private MetricsSpeedMeterTask(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public static MetricsSpeedMeterTask createCustomSpeedMeterTask(String name) {
        return new MetricsSpeedMeterTask(name, "custom");
    }

    public static MetricsSpeedMeterTask createPageSpeedMeterTask(Object page) {
        return new MetricsSpeedMeterTask(page == null ? "page" : page.getClass().getName(), "page");
    }

    /**
     * Records the step's time in ms since the task began; a repeated step keeps its latest time.
     */
    public synchronized MetricsSpeedMeterTask recordStep(String step) {
        steps.put(step, SystemClock.elapsedRealtime() - start);
        return this;
    }

    public synchronized void report() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("name", name);
        data.put("steps", new LinkedHashMap<String, Object>(steps));
        Metrics.getInstance().reportEvent("speed_" + type, data);
    }
}
