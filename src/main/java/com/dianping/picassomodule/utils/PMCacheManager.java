/*
 * Map from string keys to JSON objects, reached through a lazily created static instance, with
 * uniqueIdentifier producing keys. get and remove ignore null or empty keys, while set stores any
 * key as given.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PMCacheManager {
    private Map<String, JSONObject> mapCache;
    private static PMCacheManager instance = null;

    public static PMCacheManager getInstance() {
        if (instance == null)
            instance = new PMCacheManager();

        return instance;
    }

    /**
     * The constructor is public, so an instance made with new has its own map, separate from the
     * one behind getInstance.
     */
    public PMCacheManager() {
        mapCache = new HashMap<>();
    }

    public void set(String key, JSONObject object) {
        mapCache.put(key, object);
    }

    public JSONObject get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return mapCache.get(key);
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            mapCache.remove(key);
        }
    }

    /**
     * A random UUID with a "PMCache_" prefix, i.e. the prefix followed by 36 characters, so
     * generated keys are practically unique.
     */
    public String uniqueIdentifier() {
        String sid = UUID.randomUUID().toString();
        return "PMCache_" + sid;
    }

}
