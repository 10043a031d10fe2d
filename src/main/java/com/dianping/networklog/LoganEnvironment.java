/*
 * Collects identifying values and free-form tags to go with a send request. Setters skip empty
 * keys and values. The fixed identifiers go in one map and custom pairs in another.
 * getEnvironmentMap merges both into a fresh HashMap, with the custom pairs serialized as a JSON
 * string under "tag".
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoganEnvironment {
    private static final String PUSHTOKEN_KEY = "pushtoken";
    private static final String TAG_KEY = "tag";
    private static final String UNIONID_KEY = "unionid";
    private static final String USERID_KEY = "userid";
    private ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> tagMap = new ConcurrentHashMap<>();

    /**
     * Returns the tag pairs as a JSON object string, or "" when there are none or building the
     * JSON throws.
     */
    String getTag() {
        JSONObject tags = new JSONObject();
        if (!this.tagMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = this.tagMap.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    tags.put(entry.getKey(), entry.getValue());
                }
                return tags.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    Map<String, String> getEnvironmentMap() {
        // A new map is built on each call, so changes made by the caller do not reach this
        // object's maps.
        Map<String, String> loganEnvironmentMap = new HashMap<>();
        loganEnvironmentMap.putAll(this.hashMap);
        String tag = getTag();
        // The "tag" entry is left out entirely when no tags are set.
        if (!TextUtils.isEmpty(tag)) {
            loganEnvironmentMap.put("tag", tag);
        }
        return loganEnvironmentMap;
    }

    public void setKeyValue(String key, String value) {
        // Both key and value must be non-empty. A later value for the same key replaces the
        // earlier one.
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
            this.tagMap.put(key, value);
        }
    }

    public void setPushtokenKey(String pushtoken) {
        if (!TextUtils.isEmpty(pushtoken)) {
            this.hashMap.put(PUSHTOKEN_KEY, pushtoken);
        }
    }


    public void setUnionid(String unionid) {
        if (!TextUtils.isEmpty(unionid)) {
            this.hashMap.put(UNIONID_KEY, unionid);
        }
    }

    public void setUserid(String userid) {
        if (!TextUtils.isEmpty(userid)) {
            this.hashMap.put(USERID_KEY, userid);
        }
    }
}
