// Stand-in for the metrics SDK's clock.
package com.meituan.metrics.util;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long elapsedTimeMillis() {
        return android.os.SystemClock.elapsedRealtime();
    }

    /**
     * Midnight of today, local time.
     */
    public static long getDayStartMillis() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
