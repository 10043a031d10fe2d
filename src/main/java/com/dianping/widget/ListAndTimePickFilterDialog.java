/*
 * Extends a list filter dialog with a date-range row: the constructor inflates a layout holding
 * start, end and confirm text views and appends it through addCustomLayout. initTimePick must be
 * called next. It either hides the row, when both bounds are empty, or wires the three buttons.
 * Each start or end tap opens a date picker limited to the original range and writes the chosen
 * date back onto that button as yyyyMMdd text. Confirm passes the current start and end strings to
 * the listener registered through setOnDateRangeSureClickListener.
 */
package com.dianping.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.widget.DateTimePickerDialog;
import com.dianping.utils.PXUtils;
import com.dianping.wedmer.widget.ListFilterDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 时间段＋筛选dialog
 */
public class ListAndTimePickFilterDialog extends ListFilterDialog {

    View timePick;
    TextView startBtn, endBtn, sure;
    Context context;

    /**
     * Flags passed to initDateDialog so the picker's result is written onto the matching button.
     */
    final static int START_BTN = 0;
    final static int EN_BTN = 1;

    public ListAndTimePickFilterDialog(Activity activity) {
        super(activity);
        this.context = activity;
        timePick = getLayoutInflater().inflate(R.layout.wedmer_widget_filter_time, null, false);
        startBtn = (TextView) timePick.findViewById(R.id.start_time_bt);
        endBtn = (TextView) timePick.findViewById(R.id.end_time_bt);
        sure = (TextView) timePick.findViewById(R.id.sure);

        addCustomLayout(timePick);
    }

    /**
     * With both bounds empty the row is hidden and no listeners are attached. Otherwise the bounds
     * become hints, so getTextViewContent returns them until a date is picked. Both bounds must be
     * yyyyMMdd strings, since initDateDialog parses them with that pattern.
     */
    public void initTimePick(final String startDate, final String endDate) {
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            timePick.setVisibility(View.GONE);
        } else {
            startBtn.setHint(startDate);
            endBtn.setHint(endDate);

            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String startTimeDate = getTextViewContent(startBtn);
                    // The picker is preset to the date already on the start button, falling back
                    // to startDate. The limits are always the original startDate and endDate,
                    // never the other button's current value.
                    initDateDialog(START_BTN, startDate, endDate, !TextUtils.isEmpty(startTimeDate) ? startTimeDate : startDate);
                }
            });
            endBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String endTimeDate = getTextViewContent(endBtn);
                    initDateDialog(EN_BTN, startDate, endDate, !TextUtils.isEmpty(endTimeDate) ? endTimeDate : endDate);
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button with no picked date reports its hint, so the listener receives the
                    // original bound rather than an empty string.
                    String startTime = getTextViewContent(startBtn);
                    String endTime = getTextViewContent(endBtn);
                    onDateRangeSure.onDateRangeSure(startTime, endTime);
                }
            });
        }
    }

    /**
     * Falls back from text to hint to "": a button showing only its hint returns the hint string,
     * and a null view or one with neither returns "".
     */
    String getTextViewContent(TextView textView) {
        if (textView == null) {
            return "";
        }
        if (!TextUtils.isEmpty(textView.getText())) {
            return textView.getText().toString();
        } else if (!TextUtils.isEmpty(textView.getHint())) {
            return textView.getHint().toString();
        } else {
            return "";
        }
    }


    public void initDateDialog(final int flag, String startTime, String endTime, String defaultTime) {
        final DateTimePickerDialog dateTimePickerDialog;
        // minDate and maxDate are epoch milliseconds of the bounds parsed as yyyyMMdd, and default
        // is the preset date reformatted to yyyy-MM-dd 00:00:00. If a parse fails, the exception
        // is printed, and only the keys put before the failure remain in the config.
        JSONObject jsonObject = new JSONObject();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        try {
            jsonObject.put("type", "date");
            jsonObject.put("minDate", simpleDateFormat.parse(startTime).getTime());
            jsonObject.put("maxDate", simpleDateFormat.parse(endTime).getTime());
            jsonObject.put("default", sdf.format(new Date(simpleDateFormat.parse(defaultTime).getTime())));
        } catch (JSONException exp) {
            exp.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateTimePickerDialog = new DateTimePickerDialog(getContext());
        dateTimePickerDialog.setPositiveButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any dashes in the picker value are removed so the button text keeps the yyyyMMdd
                // form the other methods parse. An empty value leaves the button unchanged.
                String resultDate = dateTimePickerDialog.getValue().replace("-", "");
                if (!TextUtils.isEmpty(resultDate)) {
                    if (flag == START_BTN) {
                        startBtn.setText(resultDate);
                    } else if (flag == EN_BTN) {
                        endBtn.setText(resultDate);
                    }
                }
                dateTimePickerDialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTimePickerDialog != null && dateTimePickerDialog.isShowing()) {
                    dateTimePickerDialog.dismiss();
                }
            }
        }).setData(jsonObject).show();
        // Runs after show(). The window background becomes a transparent ColorDrawable, and the
        // date layout is set to full width with its current height minus 1dp, converted to pixels
        // by PXUtils.dip2px.
        dateTimePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout.LayoutParams dialogLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateTimePickerDialog.getDateLayout().getHeight() - PXUtils.dip2px(context, 1));
        dateTimePickerDialog.getDateLayout().setLayoutParams(dialogLayoutParam);
    }


    /**
     * Receives the start and end strings on confirm. It must be set before confirm is tapped,
     * because the click handler calls it without a null check.
     */
    OnDateRangeSureClickListener onDateRangeSure;

    public void setOnDateRangeSureClickListener(OnDateRangeSureClickListener onDateRangeSure) {
        this.onDateRangeSure = onDateRangeSure;
    }

    public interface OnDateRangeSureClickListener {
        void onDateRangeSure(String startDate, String endDate);
    }
}
