package com.dianping.nvnetwork.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day boundaries and the offset of the local clock from the server's.
 */
public class DateUtil {

    /**
     * Server time minus local time, in milliseconds, from the last Date header seen.
     */
    private static volatile long serverTimeOffset;

    /**
     * Takes an HTTP Date header such as "Tue, 15 Nov 1994 08:12:31 GMT"; a value that does not
     * parse is ignored.
     */
    public static void setHttpResponseDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            serverTimeOffset = format.parse(date).getTime() - System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Local midnight at the start of the day that holds the given time.
     */
    public static long today(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
