package com.dianping.util;

public class DateUtils {

    /**
     * Server time minus device time in milliseconds, from the last response "Date" header
     * (see DateUtil); 0 until one is seen.
     */
    static volatile long serverTimeOffset;

    /**
     * The current time by the server's clock.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
}
