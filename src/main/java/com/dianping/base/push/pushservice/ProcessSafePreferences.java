package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push client's settings (push token, environment, vendor tokens) as the push service, the
 * vendor receivers and the app read them from different processes: every read and write opens the
 * file anew in multi-process mode, so a value written in one process is seen by the others.
 */
public class ProcessSafePreferences {

    private final Context context;

    private ProcessSafePreferences(Context context) {
        this.context = context;
    }

    public static ProcessSafePreferences getDefault(Context context) {
        return new ProcessSafePreferences(context.getApplicationContext());
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences open() {
        return context.getSharedPreferences(Preferences.NAME, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defValue) {
        synchronized (ProcessSafePreferences.class) {
            return open().getString(key, defValue);
        }
    }

    /**
     * A null value removes the key, so a later read gives the default.
     */
    public void setString(String key, String value) {
        synchronized (ProcessSafePreferences.class) {
            if (value == null) {
                open().edit().remove(key).commit();
            } else {
                open().edit().putString(key, value).commit();
            }
        }
    }
}
