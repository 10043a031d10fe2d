package com.dianping.merchant.t.utils;

import java.util.Calendar;

/**
 * Date helpers of the verify record date strip.
 */
public class DateUtils {

    /** "M月d日" from a zero-based month (Calendar.MONTH) and a day of month, e.g. (0, 5) gives "1月5日". */
    public static String formatDate(int month, int date) {
        return (month + 1) + "月" + date + "日";
    }

    /** Whether both calendars fall on the same day; false when either is null. */
    public static boolean isSameDay(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
