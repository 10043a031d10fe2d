package com.dianping.jscore.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chained builder of the JSONObject arguments passed to scripts.
 */
public class JSONBuilder {

    private final JSONObject jsonObject = new JSONObject();

    public JSONBuilder put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            // Only a NaN or infinite number is refused; the key is left out.
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return jsonObject;
    }
}
