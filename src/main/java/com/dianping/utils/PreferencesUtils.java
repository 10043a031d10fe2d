/*
 * Stores and reads single typed values in one private preferences file named after the package.
 * Each call opens that file by name, and each write is a one-change edit committed with apply().
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Values in the app's default preferences (named after the package).
 */
public class PreferencesUtils {

    private PreferencesUtils() {
    }

    /**
     * The same file name and mode reach the same file from any context of the app.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the values in memory at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    /**
     * 0 when the key is not set.
     */
    public static long getLong(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        preferences(context).edit().putStringSet(key, value).apply();
    }

    /**
     * A copy of the stored set (empty when the key is not set), so the caller may change it.
     */
    public static Set<String> getStringSet(Context context, String key) {
        // Without the copy, the caller would be holding the set the preferences object keeps,
        // which must not be changed.
        return new HashSet<String>(preferences(context).getStringSet(key, new HashSet<String>()));
    }

    /**
     * Removing a missing key does nothing; later gets return their defaults.
     */
    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
