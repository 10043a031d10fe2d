package com.dianping.merchant.t.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

    private static Calendar day(int year, int month, int date, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date, hour, 0);
        return c;
    }

    @Test
    public void formatDateTurnsTheZeroBasedMonthIntoTheCalendarMonth() {
        assertEquals("1月5日", DateUtils.formatDate(Calendar.JANUARY, 5));
        assertEquals("12月31日", DateUtils.formatDate(Calendar.DECEMBER, 31));
    }

    @Test
    public void sameDayIgnoresTheTimeOfDay() {
        assertTrue(DateUtils.isSameDay(day(2024, Calendar.MARCH, 3, 1), day(2024, Calendar.MARCH, 3, 23)));
    }

    @Test
    public void differentDaysOrYearsAreNotTheSameDay() {
        assertFalse(DateUtils.isSameDay(day(2024, Calendar.MARCH, 3, 1), day(2024, Calendar.MARCH, 4, 1)));
        assertFalse(DateUtils.isSameDay(day(2023, Calendar.MARCH, 3, 1), day(2024, Calendar.MARCH, 3, 1)));
    }

    @Test
    public void nullIsNeverTheSameDay() {
        assertFalse(DateUtils.isSameDay(null, day(2024, Calendar.MARCH, 3, 1)));
        assertFalse(DateUtils.isSameDay(day(2024, Calendar.MARCH, 3, 1), null));
    }
}
