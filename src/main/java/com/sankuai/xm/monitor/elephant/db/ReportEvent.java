/*
 * Holds one log event (a key, a private copy of its values and a creation timestamp) and
 * serializes it as a JSON object with fields nm, val and ts. Values can be read and changed after
 * construction under the object's lock. getJsonObject builds the JSON on demand, using valueToJson
 * for the nested value object, and toString prints that JSON.
 */
package com.sankuai.xm.monitor.elephant.db;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportEvent {

    private String logKey;
    private long ts;
    private Map<String, Object> logValue;

    /**
     * JSON field names used by getJsonObject: nm carries the key, val the value map and ts the
     * creation time.
     */
    private class EventKey {
        final static String NM = "nm";
        final static String TS = "ts";
        final static String VAL = "val";
    }

    /**
     * The caller's map is copied, so later changes to it don't reach the event, and a null map
     * gives an empty one. The timestamp is taken only here, so it records creation time rather
     * than the time of the last update.
     */
    public ReportEvent(String logKey, Map<String, Object> logValues) {
        this.logKey = logKey;
        logValue = new HashMap<>();
        if (null != logValues) {
            logValue.putAll(logValues);
        }
        ts = System.currentTimeMillis();
    }

    public String getLogKey() {
        return logKey;
    }

    public synchronized Object getParam(String valueKey) {
        if (logValue == null) {
            return null;
        }
        return logValue.get(valueKey);
    }

    public long getStamp() {
        return ts;
    }

    public synchronized void updateLogValue(String subKey, Object value) {
        if (logValue != null) {
            logValue.put(subKey, value);
        }
    }

    /**
     * If a put throws, the exception is printed and the entries copied so far are still returned.
     * It holds no lock of its own, but when called through getJsonObject it runs under the
     * object's lock.
     */
    public JSONObject valueToJson() {
        JSONObject object = new JSONObject();
        try {
            if (null != logValue && !logValue.isEmpty()) {
                for (Map.Entry<String, Object> entry : logValue.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        // Falls back to an empty string when the JSON can't be built or when serializing it runs
        // out of memory.
        String ret = "";
        JSONObject param = getJsonObject();
        if (param != null) {
            try {
                ret = param.toString();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null rather than a partly filled object if any put fails.
     */
    public synchronized JSONObject getJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(EventKey.NM, logKey);
            object.put(EventKey.VAL, valueToJson());
            object.put(EventKey.TS, ts);
        } catch (Exception exp) {
            exp.printStackTrace();
            object = null;
        }
        return object;
    }

}
