// Stand-in for the IM SDK's utility package: its per-user preference file over SharedPreferences.
package com.sankuai.xm.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IM module's preference file, one per user and app id, e.g. "im_sdk_preference_42_1" for uid
 * 42 of app 1. init must run before the getters and puts; until then reads return their defaults
 * and puts return null.
 */
public class IMSharedPreference {

    private static final String NAME = "im_sdk_preference";

    private static final IMSharedPreference sInstance = new IMSharedPreference();

    private SharedPreferences mPreferences;

    public static IMSharedPreference getInstance() {
        return sInstance;
    }

    /**
     * Switches to the file of the given user; a null context keeps the current file.
     */
    public synchronized void init(Context context, long uid, short appId) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = app.getSharedPreferences(NAME + "_" + uid + "_" + appId, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor edit() {
        return mPreferences == null ? null : mPreferences.edit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public SharedPreferences.Editor putString(String key, String value) {
        SharedPreferences.Editor editor = edit();
        return editor == null ? null : editor.putString(key, value);
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        SharedPreferences.Editor editor = edit();
        return editor == null ? null : editor.putInt(key, value);
    }

    public SharedPreferences.Editor putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        return editor == null ? null : editor.putLong(key, value);
    }

    public int getInt(String key, int defValue) {
        return mPreferences == null ? defValue : mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences == null ? defValue : mPreferences.getString(key, defValue);
    }
}
