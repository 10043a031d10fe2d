/*
 * Drives CalendarActivity's start and end date pickers and checks that moving the start date moves
 * the end date by the same number of days. Dates are entered by firing each dialog's date-set
 * callback directly instead of driving the picker widget.
 */
package com.sankuai.xm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.text.format.Time;

import com.sankuai.xm.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarActivityTest {

    /**
     * Clicking the button opens a DatePickerDialog; its listener then gets the date as the user's
     * choice would pass it, with months counted from 0.
     */
    private static void pickDate(CalendarActivity activity, int buttonId, int year, int month, int day) {
        activity.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ShadowDatePickerDialog shadow = shadowOf(dialog);
        shadow.getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), year, month, day);
        // Closes the dialog, as a user's choice would, before the next pick opens another.
        dialog.dismiss();
    }

    @Test
    public void movingTheStartKeepsTheSpanInDays() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Start on 30 January, end on 2 February: three days apart across a month end.
        pickDate(activity, R.id.start_date, 2030, 0, 30);
        pickDate(activity, R.id.end_date, 2030, 1, 2);

        // Moving the start to 27 February moves the end three days on, to 2 March.
        pickDate(activity, R.id.start_date, 2030, 1, 27);

        // mEndTime is a private field, so it is read by reflection.
        Time end = ReflectionHelpers.getField(activity, "mEndTime");
        assertEquals(2030, end.year);
        // Time counts months from 0, so 2 means March.
        assertEquals(2, end.month);
        assertEquals(2, end.monthDay);
    }
}
