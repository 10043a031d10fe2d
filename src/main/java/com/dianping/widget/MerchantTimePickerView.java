/*
 * A time-of-day picker built from three NumberPickers for morning/afternoon, hour 1–12 and minute
 * 00–59. They are configured in onFinishInflate, so the view must be inflated from a layout with
 * those ids before setTime or getSelectDate is used. setTime maps a Date onto the three wheel
 * indices, and getSelectDate converts them back into a 24-hour time on the current day. The
 * confirm and cancel buttons only forward to the optional listener.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dianping.android_jla_basic_dppos.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description 时间选择器
 */
public class MerchantTimePickerView extends LinearLayout {

    private NumberPicker datePicker;//日期选择器
    private NumberPicker timePicker;//时间选择器
    private NumberPicker numPicker;//数字选择器
    /**
     * Labels "1" to "12" for hour indices 0–11, so the index is always the shown hour minus one.
     */
    private ArrayList<String> timeList = new ArrayList<>();//时间选择器选择列表
    private ArrayList<String> numList = new ArrayList<>();//数字选择器列表
    private Button confirmBtn;//确认按钮
    private Button cancelBtn;//取消按钮
    private OnButtonClickListener mListener;//按钮点击接口

    public MerchantTimePickerView(Context context) {
        super(context);
    }

    public MerchantTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        datePicker = (NumberPicker) findViewById(R.id.date_picker);
        timePicker = (NumberPicker) findViewById(R.id.time_picker);
        numPicker = (NumberPicker) findViewById(R.id.num_picker);
        confirmBtn = (Button) findViewById(R.id.confirm_button);
        cancelBtn = (Button) findViewById(R.id.cancel_button);

        //禁止NumberPicker循环滚动及输入
        datePicker.setWrapSelectorWheel(false);
        datePicker.setInputEnabled(false);

        timePicker.setWrapSelectorWheel(false);
        timePicker.setInputEnabled(false);

        numPicker.setWrapSelectorWheel(false);
        numPicker.setInputEnabled(false);

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onPositiveButtonClick();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onNegativeButtonClick();
            }
        });

        //日期选择器：包括上午和下午两种选择
        datePicker.setMinValue(0);
        // Index 0 means morning and index 1 afternoon; getSelectDate relies on this order.
        datePicker.setMaxValue(1);
        datePicker.setWrapSelectorWheel(false);
        datePicker.setDisplayedValues(new String[]{"上午", "下午"});

        //时间选择器：1-12小时
        timePicker.setMinValue(0);
        timePicker.setMaxValue(11);
        timePicker.setWrapSelectorWheel(false);
        for (int i = 1; i <= 12; i++) {
            timeList.add(String.valueOf(i));
        }
        timePicker.setDisplayedValues(timeList.toArray(new String[0]));
        //分钟:0-59分钟
        numPicker.setMinValue(0);
        numPicker.setMaxValue(59);
        numPicker.setWrapSelectorWheel(false);

        StringBuilder sb = new StringBuilder();
        // Minutes below 10 are zero-padded, so index 5 shows "05". The index equals the minute
        // value.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                sb.setLength(0);
                sb.append("0").append(String.valueOf(i));
                numList.add(sb.toString());
            } else {
                numList.add(String.valueOf(i));
            }
        }
        numPicker.setDisplayedValues(numList.toArray(new String[0]));

    }

    /**
     * A null date leaves all three wheels unchanged.
     */
    public void setTime(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int hourNoon = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);

            // Example: 00:30 gives HOUR_OF_DAY 0, so morning, and HOUR 0, so hour index 11 (label
            // 12), with minute 30. 13:05 gives afternoon, HOUR 1 maps to index 0 (label 1), and
            // minute 5.
            datePicker.setValue(hour < 12 ? 0 : 1);

            timePicker.setValue(hourNoon == 0 ? 11 : hourNoon - 1);

            numPicker.setValue(minute);
        }
    }

    /**
     * The date part is today, and only hour and minute are replaced; seconds and milliseconds keep
     * the values they have now.
     */
    public Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        int hour = timePicker.getValue() + 1;
        int date = datePicker.getValue();
        int min = numPicker.getValue();

        // Label 12 means hour 0 in the morning and stays 12 in the afternoon. Other afternoon
        // hours add 12: afternoon with index 2 (label 3) gives 15.
        if (date == 0) {//上午
            hour = hour == 12 ? 0 : hour;
        } else {//下午
            hour = hour == 12 ? hour : hour + 12;
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        return calendar.getTime();
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }
}
