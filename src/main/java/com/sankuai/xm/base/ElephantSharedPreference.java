/*
 * A process-wide singleton over one private preference file. The first init with a non-null
 * context binds the file, preferring the application context, and later calls change nothing.
 * Until then every getter hands back the caller's default and edit gives null. Callers can still
 * write edit() and apply() together, because apply accepts that null.
 */
package com.sankuai.xm.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference file. init must run before the getters and edit; until then reads
 * return their defaults and edit returns null.
 */
public class ElephantSharedPreference {

    private static final String NAME = "elephant_sdk_preference";

    private static final ElephantSharedPreference sInstance = new ElephantSharedPreference();

    private SharedPreferences mPreferences;

    public static ElephantSharedPreference getInstance() {
        return sInstance;
    }

    /**
     * Synchronized, so two threads calling init at once cannot both create the preferences; once
     * bound, later calls are no-ops even with another context.
     */
    public synchronized void init(Context context) {
        if (mPreferences == null && context != null) {
            mPreferences = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
                    : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences.Editor edit() {
        return mPreferences == null ? null : mPreferences.edit();
    }

    /**
     * Static so it can take the possibly null editor from edit(); a null editor is dropped, so
     * writes made before init are lost.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public int getInt(String key, int defValue) {
        return mPreferences == null ? defValue : mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences == null ? defValue : mPreferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences == null ? defValue : mPreferences.getString(key, defValue);
    }
}
