package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Month calendar of the verify record date picker: days from the start date through the end date
 * can be picked, and the picked day is reported to the OnDateChangeListener.
 */
public class CalendarView extends FrameLayout {

    public interface OnDateChangeListener {
        void onDateChange(Calendar calendar);
    }

    private final android.widget.CalendarView calendar;
    private OnDateChangeListener listener;
    private boolean settingDate;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new android.widget.CalendarView(context);
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        calendar.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                if (settingDate || listener == null) {
                    return;
                }
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                listener.onDateChange(picked);
            }
        });
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the pickable range and the picked day. markedDates, when given, are days to point out;
     * this calendar shows the range only.
     */
    public void setDate(Calendar startDate, Calendar endDate, Calendar selectedDate, List<Calendar> markedDates) {
        settingDate = true;
        if (startDate != null && endDate != null && !startDate.after(endDate)) {
            calendar.setMinDate(startDate.getTimeInMillis());
            calendar.setMaxDate(endDate.getTimeInMillis());
        }
        settingDate = false;
        setDate(endDate, selectedDate);
    }

    /** Moves the picked day to selectedDate (or today when it is null). */
    public void setDate(Calendar today, Calendar selectedDate) {
        Calendar target = selectedDate != null ? selectedDate : today;
        if (target == null) {
            return;
        }
        settingDate = true;
        long time = target.getTimeInMillis();
        time = Math.max(calendar.getMinDate(), Math.min(calendar.getMaxDate(), time));
        calendar.setDate(time, false, true);
        settingDate = false;
    }
}
