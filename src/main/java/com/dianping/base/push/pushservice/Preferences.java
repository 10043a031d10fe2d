package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push client's settings in the preferences file of its package, for use inside one process.
 */
public class Preferences {

    static final String NAME = "com.dianping.base.push.pushservice";

    private static Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized Preferences getDefault(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * A null value removes the key, so a later read gives the default.
     */
    public void setString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }
}
