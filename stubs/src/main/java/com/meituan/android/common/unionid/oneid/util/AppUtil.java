// Stand-in for the OneId SDK's helpers: expiry check, network state and error log.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AppUtil {
    /** A cached value is refreshed once a day. */
    private static final long OVERDUE_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when lastTime is more than a day ago, or in the future (clock set back).
     */
    public static boolean checkOverdue(long lastTime) {
        long diff = System.currentTimeMillis() - lastTime;
        return diff < 0 || diff > OVERDUE_MILLIS;
    }

    public static String getNetWorkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "unavailable";
            return info.getTypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static void LogReport(Class<?> cls, String msg) {
        Log.w(cls == null ? "oneid" : cls.getSimpleName(), msg);
    }
}
