/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or putter from the
 * runtime class of the default or value. The short overloads use the "dpvideoview" file. Boolean,
 * Integer, Long and Float keep their types; anything else, including null, is treated as a string.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences; the type of the default tells the type of the value.
 */
public class SpHelper {

    private static final String DEFAULT_NAME = "dpvideoview";

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, DEFAULT_NAME, key, defaultValue);
    }

    public static Object get(Context context, String name, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, such as a Double, is read as a string through its toString, so it
        // matches only values that put saved the same way; a null default returns null when the
        // key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_NAME, key, value);
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString with null, which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background without blocking, and get sees the new value at
        // once.
        editor.apply();
    }
}
