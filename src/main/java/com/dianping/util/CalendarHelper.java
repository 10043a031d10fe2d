/*
 * Gives web pages add, find and delete access to calendar events through the CalendarContract
 * provider. addCalendarEvent inserts an event into the visible calendar with the lowest id and
 * then one alert reminder per listed minute count; queryCalenderEvent finds an event by exact
 * title, start and end, skipping rows marked deleted; deletCalendarEvent reuses that query and
 * deletes by the id it returns. Parse errors and provider exceptions are logged and turned into -1
 * rather than thrown.
 */
package com.dianping.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds, finds and removes events of the device's first calendar for the web pages. Times are
 * epoch milliseconds given as text. Every method returns the event id, or -1 when there is no
 * calendar, a time does not parse or no event matches.
 */
public class CalendarHelper {

    private static final String TAG = "CalendarHelper";

    /**
     * reminders lists minutes before the start, comma separated, e.g. "10,60".
     */
    public static int addCalendarEvent(Context context, String title, String description, String begintime,
            String endtime, String reminders) {
        try {
            // The lookup runs inside the try, so a provider exception here also ends in -1.
            long calendarId = firstCalendarId(context);
            if (calendarId < 0) {
                return -1;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            // Both times are parsed before any insert; text like "abc" throws
            // NumberFormatException, caught below, so nothing is written.
            event.put(CalendarContract.Events.DTSTART, Long.parseLong(begintime));
            event.put(CalendarContract.Events.DTEND, Long.parseLong(endtime));
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                return -1;
            }
            // The new event's id is taken from the returned uri and every reminder row refers to
            // it.
            long eventId = ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(reminders)) {
                // E.g. "10, x,60" adds reminders at 10 and 60 minutes; "x" is logged and skipped
                // without stopping the rest.
                for (String minutes : reminders.split(",")) {
                    int reminderMinutes;
                    try {
                        reminderMinutes = Integer.parseInt(minutes.trim());
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "skip reminder " + minutes, e);
                        continue;
                    }
                    ContentValues reminder = new ContentValues();
                    reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
            // Narrowed to int, so the id is exact only up to Integer.MAX_VALUE.
            return (int) eventId;
        } catch (Exception e) {
            Log.e(TAG, "add event failed", e);
            return -1;
        }
    }

    public static int queryCalenderEvent(Context context, String title, String begintime, String endtime) {
        Cursor cursor = null;
        try {
            // Start and end are parsed and turned back into text, so "0100" matches the stored
            // 100, and a non-number throws before the query runs.
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "
                            + CalendarContract.Events.DTEND + "=? AND " + CalendarContract.Events.DELETED + "=0",
                    new String[]{title, String.valueOf(Long.parseLong(begintime)), String.valueOf(Long.parseLong(endtime))},
                    null);
            // When several events match, the first row the provider returns wins, since no sort
            // order is given.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "query event failed", e);
            return -1;
        } finally {
            // The cursor is closed on every path, including the early return of a found id.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the event found by queryCalenderEvent and returns its id.
     */
    public static int deletCalendarEvent(Context context, String title, String begintime, String endtime) {
        // The lookup sits outside the try because queryCalenderEvent catches its own errors and
        // answers -1.
        int eventId = queryCalenderEvent(context, title, begintime, endtime);
        if (eventId < 0) {
            return -1;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            int rows = resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
            // No deleted row is reported as -1 rather than the id.
            return rows > 0 ? eventId : -1;
        } catch (Exception e) {
            Log.e(TAG, "delete event failed", e);
            return -1;
        }
    }

    private static long firstCalendarId(Context context) {
        // Only visible calendars count, and ascending _ID order makes the choice stable while the
        // set of calendars stays unchanged.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + "=1", null, CalendarContract.Calendars._ID + " ASC");
        // A null cursor is treated as no calendar.
        if (cursor == null) {
            return -1;
        }
        try {
            // An empty result also gives -1, which addCalendarEvent takes as no calendar.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
