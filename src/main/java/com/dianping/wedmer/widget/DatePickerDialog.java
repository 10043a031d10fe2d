/*
 * Shows a DatePicker in a dialog and exchanges dates with callers as yyyyMMdd strings.
 * setCurrentDate parses a string into calendar and initialises the picker with this dialog as its
 * change listener, after which onDateChanged keeps calendar in step with the picker. The confirm
 * button formats calendar back into a string for OnDateConfirmListener. Tapping the root view or
 * cancel dismisses the dialog, while confirm leaves dismissal to the listener.
 */
package com.dianping.wedmer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;

import com.dianping.android_wedmer_base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends Dialog implements View.OnClickListener, DatePicker.OnDateChangedListener {

    DatePicker datePicker;
    /**
     * Holds the date reported on confirm; until setCurrentDate runs, picker changes are not copied
     * here, so confirm reports the time the dialog was built.
     */
    Calendar calendar;
    OnDateConfirmListener onDateConfirmListener;

    Object tag;

    public DatePickerDialog(@NonNull Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public DatePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.wedmer_dialog_datepicker);

        // A tap on the root view dismisses the dialog the same way cancel does.
        findViewById(R.id.root_view).setOnClickListener(this);
        findViewById(R.id.date_picker_cancel_button).setOnClickListener(this);
        findViewById(R.id.date_picker_sure_button).setOnClickListener(this);


        datePicker = findViewById(R.id.date_picker);
        calendar = Calendar.getInstance();

    }


    public void initMinMaxDate(String minDate, String maxDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            // Any failure, including a null string, is caught: if minDate fails neither bound is
            // set, and if only maxDate fails the minimum stays applied.
            Date date = sdf.parse(minDate);
            datePicker.setMinDate(date.getTime());
            date = sdf.parse(maxDate);
            datePicker.setMaxDate(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMinMaxDate(String minDate, String maxDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = sdf.parse(minDate);
            datePicker.setMinDate(date.getTime());
            date = sdf.parse(maxDate);
            datePicker.setMaxDate(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = sdf.parse(date);
            calendar.setTime(d);
            // Calendar.MONTH is zero-based like the picker's month, so an MM of 03 is passed as 2
            // with no adjustment; only ParseException is caught here, so other exceptions reach
            // the caller.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.root_view || view.getId() == R.id.date_picker_cancel_button) {
            dismiss();
        } else if (view.getId() == R.id.date_picker_sure_button) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            if (onDateConfirmListener != null) {
                onDateConfirmListener.onConfirm(this, sdf.format(calendar.getTime()));
            }

        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        // Calendar.DATE is the same field as DAY_OF_MONTH, so these three sets mirror the picker's
        // new date while the time-of-day fields keep their earlier values.
        calendar.set(Calendar.DATE, dayOfMonth);
    }

    public void setOnDateConfirmListener(OnDateConfirmListener l) {
        this.onDateConfirmListener = l;
    }

    public interface OnDateConfirmListener {
        void onConfirm(DialogInterface dialog, String date);
    }
}
