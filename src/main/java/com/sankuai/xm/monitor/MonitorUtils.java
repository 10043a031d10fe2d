/*
 * Forwards plain events to ElephantMonitorService and keeps timed events in two static maps keyed
 * by the event name and key. asyncLogEventStart stamps the start, and asyncMultiStageLogEvent adds
 * stage offsets and extra values. asyncLogEventEnd or asyncLogEventCancel removes both entries,
 * but only End logs the event. The timed methods are synchronized on the class, which guards both
 * HashMaps.
 */
package com.sankuai.xm.monitor;

import com.sankuai.xm.monitor.elephant.ElephantMonitorService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static front of the monitoring: plain events go to ElephantMonitorService (dropped while it is
 * not created); timed events are started with asyncLogEventStart and reported on
 * asyncLogEventEnd with their duration in "time" (ms) and the times of the stages reached.
 */
public class MonitorUtils {

    /**
     * Start time in ms per combined key; an entry here is what makes a timed event exist.
     */
    private static final Map<String, Long> sStartTimes = new HashMap<>();
    /**
     * Stage offsets and extra values per combined key, created on the first stage call.
     */
    private static final Map<String, Map<String, Object>> sStageParams = new HashMap<>();

    /**
     * Any exception from getInstance becomes null, so each caller drops its work instead of
     * failing.
     */
    private static ElephantMonitorService service() {
        try {
            return ElephantMonitorService.getInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private static String asyncKey(String eventName, String key) {
        // Joins the two parts with an underscore, e.g. "login" and "42" give "login_42".
        return eventName + "_" + key;
    }

    public static void logEvent(String eventName, Map<String, Object> params) {
        ElephantMonitorService service = service();
        if (service != null) {
            service.logEvent(eventName, params);
        }
    }

    public static void logTrafficEvent(String eventName, Map<String, Object> params) {
        ElephantMonitorService service = service();
        if (service != null) {
            service.logTrafficEvent(eventName, params);
        }
    }

    public static void logRealTimeEvent(String eventName, Map<String, Object> params) {
        ElephantMonitorService service = service();
        if (service != null) {
            service.logRealTimeEvent(eventName, params);
        }
    }

    public static void logErrorEvent(String eventName, Map<String, Object> params) {
        ElephantMonitorService service = service();
        if (service != null) {
            service.logErrorEvent(eventName, params);
        }
    }

    public static synchronized void asyncLogEventStart(String eventName, String key) {
        String k = asyncKey(eventName, key);
        sStartTimes.put(k, System.currentTimeMillis());
        // Starting again with the same key restarts the clock and drops any stages recorded
        // before.
        sStageParams.remove(k);
    }

    public static synchronized void asyncMultiStageLogEvent(String eventName, String key, AsyncStage stage,
                                                            Map<String, Object> params) {
        String k = asyncKey(eventName, key);
        Long start = sStartTimes.get(k);
        // Stages for an event that was never started, or has already ended, are ignored.
        if (start == null) {
            return;
        }
        Map<String, Object> stored = sStageParams.get(k);
        if (stored == null) {
            stored = new HashMap<>();
            sStageParams.put(k, stored);
        }
        if (stage != null) {
            // The stage name maps to ms since the start: a start at 1000 and a stage reached at
            // 1300 store 300. A later call with the same stage name overwrites that value.
            stored.put(stage.getName(), System.currentTimeMillis() - start);
        }
        if (params != null) {
            stored.putAll(params);
        }
    }

    public static synchronized void asyncLogEventEnd(String eventName, String key, Map<String, Object> params,
                                                     MonitorType type) {
        String k = asyncKey(eventName, key);
        // Both entries are removed before the start check, so an end always leaves the key free.
        Long start = sStartTimes.remove(k);
        Map<String, Object> stored = sStageParams.remove(k);
        if (start == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        if (stored != null) {
            values.putAll(stored);
        }
        if (params != null) {
            // The order sets precedence: params from the end call override the stored stages and
            // values, and "time" overrides both. Example: a start at 1000 and an end at 1500 give
            // a time of 500.
            values.putAll(params);
        }
        values.put("time", System.currentTimeMillis() - start);
        logEvent(eventName, values);
    }

    public static synchronized void asyncLogEventCancel(String eventName, String key) {
        String k = asyncKey(eventName, key);
        sStartTimes.remove(k);
        sStageParams.remove(k);
    }

    public static synchronized boolean asyncLogEventExist(String eventName, String key) {
        return sStartTimes.containsKey(asyncKey(eventName, key));
    }

    public static void startNewLogSession() {
        ElephantMonitorService service = service();
        if (service != null) {
            service.setCurrentSessionId(UUID.randomUUID().toString());
        }
    }

    public static String getCurrentLogSessionId() {
        ElephantMonitorService service = service();
        // Without a service an empty id is returned, not null.
        return service == null ? "" : service.getCurrentSessionId();
    }

    public static void setDXAppVersion(String version) {
        ElephantMonitorService.setAppVersion(version);
    }

    public static void setCurrentUid(long uid) {
        ElephantMonitorService service = service();
        if (service != null) {
            service.setUid(uid);
        }
    }

    public static void openOrCloseMonitor(boolean open) {
        ElephantMonitorService.openOrCloseMonitor(open);
    }
}
