/*
 * strToDate tries each pattern in turn; format(String) falls back to the raw text when no pattern
 * matches. format(Date, long) picks a label by the gap to now, using the start of today in the
 * default time zone to tell today, yesterday and earlier days apart.
 */
package com.dianping.wedmer.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times relative to now: 刚刚, N分钟前, N小时前, 昨天, N天前 (up to a week), then the date.
 * Times in the future and texts that are no date are shown as they are.
 */
public class RelativeDateFormat {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Longer patterns come first because parse accepts a matching prefix: a plain "yyyy-MM-dd"
     * would accept a full time text and drop its time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    private RelativeDateFormat() {
    }

    /**
     * The date of a server time text ("yyyy-MM-dd HH:mm:ss" and shorter forms), or null.
     */
    public static Date strToDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
                // them over.
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String format(String text) {
        Date date = strToDate(text);
        // Text that is no date is returned unchanged; null becomes "".
        return date == null ? (text == null ? "" : text) : format(date);
    }

    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return format(date, System.currentTimeMillis());
    }

    static String format(Date date, long now) {
        long delta = now - date.getTime();
        // A time after now gets its absolute date and minute.
        if (delta < 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        }
        if (delta < MINUTE) {
            return "刚刚";
        }
        if (delta < HOUR) {
            return delta / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        // If now is 10:00 and the time is 02:30 the same day, the gap is 7.5 h, which gives
        // "7小时前".
        if (date.getTime() >= startOfToday) {
            return delta / HOUR + "小时前";
        }
        if (date.getTime() >= startOfToday - DAY) {
            return "昨天";
        }
        // Times before the start of yesterday are at least a day before midnight today. A time 30
        // h before it gives 30 / 24 + 1 = 2, so "2天前".
        long days = (startOfToday - date.getTime()) / DAY + 1;
        if (days <= 7) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
