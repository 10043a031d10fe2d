package com.dianping.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Sets the server clock of DateUtils from an HTTP "Date" header such as "Tue, 15 Nov 1994
     * 08:12:31 GMT". A value that does not parse leaves the clock as it was.
     */
    public static void setHttpResponseDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date serverDate = format.parse(date);
            DateUtils.serverTimeOffset = serverDate.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            Log.w("DateUtil", "bad http date: " + date);
        }
    }
}
