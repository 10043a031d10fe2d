/*
 * Builds the JSON of records in three shapes: one flat line per record for the local pickup files,
 * a one-envelope array for a single record sent at once, and one envelope array per
 * channel-and-token group of cached rows. toJson makes the per-record object that both the
 * database rows and the payloads carry, and envelope wraps a list of those objects with the
 * category, the token and the device environment.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.os.Build;

import com.meituan.uuid.GetUUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns records into the report format: a JSON array of envelopes
 * {"category", "token", "env": {...}, "logs": [{"log", "tag", "ts", "option"}...]}.
 */
class LogConvertor {

    static JSONObject toJson(Log log) {
        JSONObject json = new JSONObject();
        try {
            // A null text becomes "", while putOpt leaves a null tag out.
            json.put("log", log.log == null ? "" : log.log);
            json.putOpt("tag", log.tag);
            // ts as a string in seconds, as LogProcessor.computeMaxCreatedTime reads it
            json.put("ts", String.valueOf(log.ts / 1000));
            // The option map is first passed through stringKeys.
            if (log.option != null) json.put("option", new JSONObject(stringKeys(log.option)));
        } catch (JSONException ignored) {
        }
        return json;
    }

    static String populateLog(Context context, Log log) throws JSONException {
        JSONArray logs = new JSONArray();
        // The record gets an envelope of its own, with channel and token taken from the record.
        logs.put(toJson(log));
        JSONArray payload = new JSONArray();
        payload.put(envelope(context, log.reportChannel, log.token, logs));
        return payload.toString();
    }

    /**
     * One line of a local pickup file.
     */
    static String populateLocalLog(Context context, Log log) {
        JSONObject json = toJson(log);
        try {
            // Here the category sits in the record's own object and no environment is added; a
            // null channel is left out.
            json.putOpt("category", log.reportChannel);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * One payload per channel and token, mapped to the records it carries.
     */
    static Map<String, List<LogEntity>> populateCacheLog(Context context, Map<String, List<LogEntity>> cached)
            throws JSONException {
        Map<String, List<LogEntity>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<LogEntity>> entry : cached.entrySet()) {
            List<LogEntity> entities = entry.getValue();
            // An empty or null group gives no payload.
            if (entities == null || entities.isEmpty()) continue;
            JSONArray logs = new JSONArray();
            for (LogEntity entity : entities) {
                // Each row's stored JSON is parsed back; a row that is not valid JSON throws
                // JSONException out of the whole call.
                logs.put(new JSONObject(entity.content));
            }
            JSONArray payload = new JSONArray();
            // Channel and token come from the first row, which matches the rest of the group when
            // the map comes from LogCacher.queryLogs, since it groups by both.
            payload.put(envelope(context, entities.get(0).reportChannel, entities.get(0).token, logs));
            // Each payload text maps to the rows it carries.
            result.put(payload.toString(), entities);
        }
        return result;
    }

    private static JSONObject envelope(Context context, String channel, String token, JSONArray logs)
            throws JSONException {
        JSONObject env = new JSONObject();
        env.put("os", "Android");
        env.put("osVersion", Build.VERSION.RELEASE);
        env.put("model", Build.MODEL);
        if (context != null) {
            env.put("pkg", context.getPackageName());
            try {
                // The uuid is left out when the lookup throws or gives null.
                env.putOpt("uuid", GetUUID.getInstance().getUUID(context));
            } catch (Throwable ignored) {
            }
        }
        env.put("sdkVersion", "2.1.33");
        JSONObject envelope = new JSONObject();
        envelope.putOpt("category", channel);
        envelope.putOpt("token", token);
        envelope.put("env", env);
        envelope.put("logs", logs);
        return envelope;
    }

    private static Map<String, Object> stringKeys(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null keys are dropped and null values become JSONObject.NULL, so such a key still
            // shows as null: {a=null, null=1} gives {"a":null}.
            if (entry.getKey() != null) copy.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
        return copy;
    }
}
