/*
 * Sends a message to logcat under one tag only when StarmanConfig debug is on, and hands it to
 * Logan with the STARMAN_LOG type on every call.
 */
package com.dianping.starman.util;

import com.dianping.networklog.Logan;
import com.dianping.starman.StarmanConfig;

public class Log {
    private static final String LOG_TAG = "starman_monitor";
    private static final int STARMAN_LOG = 19;

    public static void d(String content) {
        if (StarmanConfig.getDebug()) {
            android.util.Log.d(LOG_TAG, content);
        }
        Logan.w(content, STARMAN_LOG);
    }
}
