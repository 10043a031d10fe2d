/*
 * Wraps an org.json JSONObject so a missing or JSON-null key returns a default (empty string, -1,
 * 0, false or null) instead of throwing; a present value of the wrong type still throws
 * JSONException from the underlying getter.
 */
package com.sankuai.xm.login.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对JSONObject的包装，键不存在或为null时返回默认值
 */
public class JSONObjectWrapper {

    private JSONObject mObject;

    /**
     * Input that fails to parse, including null, throws JSONException.
     */
    public JSONObjectWrapper(String jsonString) throws JSONException {
        try {
            mObject = new JSONObject(jsonString);
        } catch (Exception e) {
            mObject = null;
            // Any non-JSONException failure is rethrown as a JSONException built from its text, so
            // callers catch a single type.
            throw e instanceof JSONException ? (JSONException) e : new JSONException(String.valueOf(e));
        }
    }

    public JSONObjectWrapper(JSONObject obj) {
        // The object must be non-null, since every accessor dereferences it without a check.
        mObject = obj;
    }

    public JSONObjectWrapper getJsonObjectWrapper(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? null : new JSONObjectWrapper(mObject.getJSONObject(key));
    }

    public String getString(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? "" : mObject.getString(key);
    }

    public int getInt(String key) throws JSONException {
        // A stored -1 is indistinguishable from an absent key here; use has to tell them apart.
        return mObject.isNull(key) || !mObject.has(key) ? -1 : mObject.getInt(key);
    }

    public double getDouble(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? 0 : mObject.getDouble(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? false : mObject.getBoolean(key);
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? null : mObject.getJSONArray(key);
    }

    public JSONObject getJsonObject(String key) throws JSONException {
        return mObject.isNull(key) || !mObject.has(key) ? null : mObject.getJSONObject(key);
    }

    /**
     * Unlike the getters, this reports true for a key whose value is JSON null.
     */
    public boolean has(String name) {
        return mObject.has(name);
    }
    public Iterator<?> keys() {
        return mObject.keys();
    }

    public int length() {
        return mObject.length();
    }
}
