package com.dianping.base.util.web;

import android.content.Context;

import java.util.Set;

/**
 * Values of web pages in the app's default preferences: the same store as
 * com.dianping.utils.PreferencesUtils.
 */
public class PreferencesUtils {

    public static void putStringSet(Context context, String key, Set<String> value) {
        com.dianping.utils.PreferencesUtils.putStringSet(context, key, value);
    }

    public static Set<String> getStringSet(Context context, String key) {
        return com.dianping.utils.PreferencesUtils.getStringSet(context, key);
    }

    public static void remove(Context context, String key) {
        com.dianping.utils.PreferencesUtils.remove(context, key);
    }
}
