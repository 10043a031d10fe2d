/*
 * Holds one event's fields and turns them into an org.json JSONObject for reporting. Optional
 * strings go in through putOpt, which drops nulls. The label map and the business fields, through
 * BusinessInfo.toMap, are converted recursively by toJsonValue. isauto and tm are always written,
 * and lv is written when level is non-null. A JSONException stops the filling and returns the
 * object built so far.
 */
package com.meituan.android.common.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One statistics event as it is queued and reported.
 */
public class EventInfo {
    /** event name */
    public EventName nm;
    /** business id of the module (bid) */
    public String val_bid;
    /** page id (cid) */
    public String val_cid;
    /** reference page id */
    public String val_ref;
    /** action, as the old GA protocol names it */
    public String val_act;
    /** labels */
    public Map<String, Object> val_lab;
    /** business fields */
    public BusinessInfo val_val;
    public String element_id;
    public String event_type;
    public String index;
    /** 0 manual, 1 view helper, 2 auto PV/PD, 4 page helper */
    public int isAuto;
    /**
     * Defaults to NORMAL, so toJson writes lv unless a caller sets level to null.
     */
    public EventLevel level = EventLevel.NORMAL;
    /** filled in when queued */
    public long tm;
    public String req_id;
    public String category;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (nm != null) json.put("nm", nm.toString());
            json.putOpt("val_bid", val_bid);
            json.putOpt("val_cid", val_cid);
            json.putOpt("val_ref", val_ref);
            json.putOpt("val_act", val_act);
            if (val_lab != null) json.put("val_lab", toJsonValue(val_lab));
            if (val_val != null) json.put("val_val", toJsonValue(val_val.toMap()));
            json.putOpt("element_id", element_id);
            json.putOpt("event_type", event_type);
            json.putOpt("index", index);
            // Some keys differ from the field names: isAuto is written as "isauto" and level as
            // "lv".
            json.put("isauto", isAuto);
            if (level != null) json.put("lv", level.getValue());
            json.put("tm", tm);
            json.putOpt("req_id", req_id);
            json.putOpt("category", category);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Converts a value for JSON. A map becomes a JSONObject whose keys are turned to strings and
     * whose values are recursed into, skipping entries with a null key or value. Numbers, booleans
     * and existing JSON objects or arrays pass through, and anything else, such as a List, becomes
     * its toString() text. For example {"a": {"b": 1}, "c": null} becomes {"a":{"b":1}}.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    obj.put(entry.getKey().toString(), toJsonValue(entry.getValue()));
                }
            }
            return obj;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject
                || value instanceof org.json.JSONArray) {
            return value;
        }
        return value == null ? JSONObject.NULL : value.toString();
    }
}
