package com.dianping.titans.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A free-form answer to the page: named properties written as one JSON object.
 */
public class JsBridgeResult {
    private final JSONObject properties = new JSONObject();

    public void putProperty(String key, Object value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
        }
    }

    public Object getProperty(String key) {
        return properties.opt(key);
    }

    public JSONObject toJSONObject() {
        return properties;
    }
}
