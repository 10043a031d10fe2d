package com.sankuai.meituan.android.knb;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches of the web container, by name; a switch nobody set reads as its default.
 */
public class KNBConfig {
    private static final Map<String, Object> CONFIG = new HashMap<String, Object>();

    public static synchronized void setConfig(String key, Object value) {
        CONFIG.put(key, value);
    }

    public static synchronized boolean getBooleanConfig(String key, boolean defaultValue) {
        Object value = CONFIG.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
