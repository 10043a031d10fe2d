/*
 * Reads and writes string values in one private preferences file; the context passed in is only
 * used to open that file.
 */
package com.dianping.wedmer.utils;

import android.content.Context;

/**
 * Strings kept in the wedding app's own preferences.
 */
public class SharedPreferencedUtils {

    private static final String NAME = "wedmer_preferences";

    private SharedPreferencedUtils() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
