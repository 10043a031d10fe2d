/*
 * A bottom-anchored dialog that lets the user pick a date, a time or both on wheels, configured
 * from a JSON object and read back as a zero-padded string. The constructor inflates the layout
 * and collects six wheels (year, month, day, hour, minute, second). setData must run before
 * getValue or show: it reads the default value, type, bounds and minute step, then gives each
 * wheel a range and selection. Every change on the first five wheels goes through listener to
 * updateDays, which rebuilds the month, day, hour and minute ranges from the current choices.
 * getValue joins the visible wheels' values with "-", a space and ":".
 */
package com.dianping.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.base.widget.wheel.adapter.NumericWheelAdapter;
import com.dianping.base.widget.wheel.widget.OnWheelChangedListener;
import com.dianping.base.widget.wheel.widget.WheelView;
import com.dianping.lib.R;
import com.dianping.utils.DSLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DateTimePickerDialog extends Dialog {

    private final String TAG = DateTimePickerDialog.class.getName();

    /**
     * All three patterns use Locale.CHINA, so parsing does not depend on the device locale. Each
     * one matches one of the default-value shapes handled in wrapDatetime.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    private Context mContext;

    private View rootLayout;
    private View dateLayout;
    private View buttonLayout;
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleName;

    private WheelView[] wheels;
    /**
     * These are the inclusive lower and upper bounds of what may be picked. setData sets them, and
     * both setData and updateDays compare each wheel's range against them field by field.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * Holds the parsed default value. After setData it is only used to pick which item each
     * rebuilt adapter highlights, not which item is selected.
     */
    private Calendar defaultCalendar;

    private String defaultDatetime;
    private String datetimeType;

    /**
     * The minute wheel step, always in 1..59, because setData reduces it modulo 60 and turns 0
     * into 1.
     */
    private int minuteInterval;

    public DateTimePickerDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        mContext = context;
        init();
    }

    public View getDateLayout() {
        return dateLayout;
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = inflater.inflate(R.layout.date_time_picker, null);
        // Asks for a minimum width larger than any screen, so the content stretches across the
        // whole dialog window.
        rootLayout.setMinimumWidth(10000);
        dateLayout = rootLayout.findViewById(R.id.date_layout);
        buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);
        titleName = (TextView) rootLayout.findViewById(R.id.title);

        // The array index order is fixed: 0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second.
        // setData, getValue and updateDays all index the wheels this way.
        wheels = new WheelView[6];
        wheels[0] = (WheelView) rootLayout.findViewById(R.id.wheel1);
        wheels[1] = (WheelView) rootLayout.findViewById(R.id.wheel2);
        wheels[2] = (WheelView) rootLayout.findViewById(R.id.wheel3);
        wheels[3] = (WheelView) rootLayout.findViewById(R.id.wheel4);
        wheels[4] = (WheelView) rootLayout.findViewById(R.id.wheel5);
        wheels[5] = (WheelView) rootLayout.findViewById(R.id.wheel6);

        setContentView(rootLayout);
    }


    /**
     * Turns the "default" string into a Date in one of three shapes, chosen by the first space and
     * the first "-". An empty string, or any failure while splitting or parsing, falls back to the
     * current moment and logs the message.
     */
    private Date wrapDatetime(String datetime) {
        Date date;
        try {
            if (!TextUtils.isEmpty(datetime)) {
                int space = datetime.trim().indexOf(" ");
                // An index above 0 means the first space comes after some text, so the value is
                // split into a date part and a time part. For example, "2024-3-7 9:05" is padded
                // to "2024-03-07 09:05" before it is parsed.
                if (space > 0) {
                    // yyyy-mm-dd hh:mm
                    String dateStr = datetime.split(" ")[0];
                    String timeStr = datetime.split(" ")[1];

                    date = dateTimeFormat.parse(wrapDate(dateStr) + " " + wrapTime(timeStr));
                } else if (datetime.indexOf("-") > 0) {
                    // yyyy-mm-dd
                    date = dateFormat.parse(wrapDate(datetime));
                } else {
                    // hh:mm
                    date = timeFormat.parse(wrapDate(datetime));
                }
            } else {
                date = Calendar.getInstance().getTime();
            }
        } catch (Exception e) {
            date = Calendar.getInstance().getTime();
            DSLog.e(TAG, e.getMessage());
        }

        return date;
    }

    /**
     * Pads every one-character "-"-separated part with a leading zero. For example, "2024-3-7"
     * becomes "2024-03-07". A 10-character string is returned unchanged.
     */
    private String wrapDate(String dateStr) {
        if (dateStr.length() != 10) {
            StringBuffer dateBuffer = new StringBuffer();
            String[] dateArr = dateStr.split("-");
            for (String str : dateArr) {
                if (str.length() == 1) {
                    dateBuffer.append("0").append(str);
                } else {
                    dateBuffer.append(str);
                }
                dateBuffer.append("-");
            }
            // Removes the trailing separator added after the last part. An empty input stays
            // empty.
            return dateBuffer.deleteCharAt(dateBuffer.length() - 1).toString();
        }
        return dateStr;
    }

    /**
     * Same padding for ":"-separated parts, so "9:5" becomes "09:05". Only an 8-character string
     * skips the loop.
     */
    private String wrapTime(String timeStr) {
        if (timeStr.length() != 8) {
            StringBuffer timeBuffer = new StringBuffer();
            String[] timeArr = timeStr.split(":");
            for (String str : timeArr) {
                if (str.length() == 1) {
                    timeBuffer.append("0").append(str);
                } else {
                    timeBuffer.append(str);
                }
                timeBuffer.append(":");
            }
            return timeBuffer.deleteCharAt(timeBuffer.length() - 1).toString();
        }
        return timeStr;
    }


    /**
     * Returns this, so it can be chained with the button setters. Keys that are missing fall back
     * to the defaults computed here. The ranges are set in year-to-minute order because each later
     * wheel's bounds depend on where the default falls relative to minCalendar and maxCalendar.
     */
    public DateTimePickerDialog setData(JSONObject argsJson) {
        defaultDatetime = argsJson.optString("default");
        datetimeType = argsJson.optString("type");

        // Visibility decides what getValue emits: "date" shows year to day, "time" shows hour and
        // minute, and any other type, including a missing one, shows all five. Wheels are only set
        // visible here, so anything else keeps the visibility it already had.
        if ("date".equals(datetimeType)) {
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);
        } else if ("time".equals(datetimeType)) {
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        } else {
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        }

        // The default window runs from January 1 twenty years back to the last day of December
        // twenty years ahead. The time of day stays at the current time.
        minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -20);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DAY_OF_MONTH, 1);

        maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, 20);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        // optLong falls back to the current value, so a missing key changes nothing. A minDate
        // later than the upper bound is ignored.
        if (maxCalendar.getTimeInMillis() >= argsJson.optLong("minDate", minCalendar.getTimeInMillis())) {
            minCalendar.setTimeInMillis(argsJson.optLong("minDate", minCalendar.getTimeInMillis()));
        }
        // This runs after minDate is applied, so a maxDate is accepted only if it is not earlier
        // than the possibly raised lower bound.
        if (argsJson.optLong("maxDate", maxCalendar.getTimeInMillis()) >= minCalendar.getTimeInMillis()) {
            maxCalendar.setTimeInMillis(argsJson.optLong("maxDate", maxCalendar.getTimeInMillis()));
        }

        defaultCalendar = Calendar.getInstance();
        Date defaultDate = wrapDatetime(defaultDatetime);
        defaultCalendar.setTime(defaultDate);

        int curItem = 0;
        int minVal = 0;
        int maxVal = 0;
        int curVal = 0;

        // The year index is the default year's offset from the minimum year, clamped to the span.
        // For example, with bounds 2005..2045 and a default of 2025, the index is 20. A default of
        // 1990 clamps to index 0.
        minVal = minCalendar.get(Calendar.YEAR);
        maxVal = maxCalendar.get(Calendar.YEAR);
        curVal = defaultCalendar.get(Calendar.YEAR) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[0].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curItem, "年"));
        wheels[0].setCurrentItem(curItem);
        wheels[0].addChangingListener(listener);

        // Months are 1-based on the wheel and 0-based in Calendar. With minVal 1 and a default of
        // June (MONTH 5), the index is 5 - 1 + 1 = 5, which shows month 6.
        minVal = (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)) ? minCalendar.get(Calendar.MONTH) + 1 : 1;
        maxVal = minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) ? maxCalendar.get(Calendar.MONTH) + 1 : 12;
        curVal = defaultCalendar.get(Calendar.MONTH) - minVal + 1;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curItem, "月"));
        wheels[1].setCurrentItem(curItem);
        wheels[1].addChangingListener(listener);

        minVal = 1;
        // The day range starts as the default month's length. It narrows to minCalendar's day only
        // when the default is not after the bound's year and month.
        maxVal = defaultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)) {
            minVal = minCalendar.get(Calendar.DAY_OF_MONTH);
        }
        if (minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
            maxVal = maxCalendar.get(Calendar.DAY_OF_MONTH);
        }

        curVal = defaultCalendar.get(Calendar.DAY_OF_MONTH) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curItem, "日"));
        wheels[2].setCurrentItem(curItem);
        wheels[2].addChangingListener(listener);

        minVal = 0;
        maxVal = 23;

        // The hour range narrows to the bounds only when the default reaches the minimum day, or
        // when both bounds share one day. The minute wheel below follows the same rule one field
        // deeper.
        if (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)
                && defaultCalendar.get(Calendar.DAY_OF_MONTH) <= minCalendar.get(Calendar.DAY_OF_MONTH)) {
            minVal = minCalendar.get(Calendar.HOUR_OF_DAY);
        }
        if (minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && minCalendar.get(Calendar.DAY_OF_MONTH) == maxCalendar.get(Calendar.DAY_OF_MONTH)) {
            maxVal = maxCalendar.get(Calendar.HOUR_OF_DAY);
        }

        curVal = defaultCalendar.get(Calendar.HOUR_OF_DAY) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[3].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curItem, "时"));
        wheels[3].setCurrentItem(curItem);
        wheels[3].addChangingListener(listener);

        minVal = 0;
        maxVal = 59;
        if (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)
                && defaultCalendar.get(Calendar.DAY_OF_MONTH) <= minCalendar.get(Calendar.DAY_OF_MONTH)
                && defaultCalendar.get(Calendar.HOUR_OF_DAY) <= minCalendar.get(Calendar.HOUR_OF_DAY)) {
            minVal = minCalendar.get(Calendar.MINUTE);
        }
        if (minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && minCalendar.get(Calendar.DAY_OF_MONTH) == maxCalendar.get(Calendar.DAY_OF_MONTH)
                && minCalendar.get(Calendar.HOUR_OF_DAY) == maxCalendar.get(Calendar.HOUR_OF_DAY)) {
            maxVal = maxCalendar.get(Calendar.MINUTE);
        }

        curVal = defaultCalendar.get(Calendar.MINUTE) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        // For example, 90 becomes 30, and 60 or 0 becomes 1, so the later divisions never divide
        // by zero.
        minuteInterval = argsJson.optInt("minuteInterval", 1) % 60;
        minuteInterval = minuteInterval == 0 ? 1 : minuteInterval;
        // The minute offset is turned into an interval index. With lower bound 0, minute 37 and
        // interval 15, the index is 2, which shows 30.
        curItem = curItem / minuteInterval;
        wheels[4].setViewAdapter(new IntervalAdapter(mContext, minVal, maxVal, curItem, minuteInterval, "分"));
        wheels[4].setCurrentItem(curItem);
        wheels[4].addChangingListener(listener);

        // The seconds wheel always covers 0..59, has no listener and is never rebuilt by
        // updateDays.
        curItem = curVal = defaultCalendar.get(Calendar.SECOND);
        wheels[5].setViewAdapter(new DateNumericAdapter(mContext, 0, 59, curItem, "秒"));
        wheels[5].setCurrentItem(curItem);

        // Run once here so the month-to-minute ranges match the initial selections, using the same
        // rules as later user changes.
        updateDays(wheels[0], wheels[1], wheels[2], wheels[3], wheels[4]);

        return this;
    }


    /**
     * Requires setData to have installed adapters on all six wheels. For the default type this
     * returns "yyyy-MM-dd HH:mm" with each visible field zero-padded, for example "2025-06-09
     * 08:05".
     */
    public String getValue() {
        StringBuffer date = new StringBuffer();

        // date
        for (int i = 0; i < 3; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) {
                date.append(getWheelValue(wheels[i])).append("-");
            }
        }
        if (date.length() > 0) {
            date.deleteCharAt(date.length() - 1);
        }

        // With "date", only the date part is returned. With "time", the date part built above is
        // thrown away. Otherwise a space separates the two parts.
        if ("date".equals(datetimeType)) {
            return date.toString();
        } else if ("time".equals(datetimeType)) {
            date = new StringBuffer();
        } else {
            date.append(" ");
        }

        // time
        for (int i = 3; i < 6; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) {
                date.append(getWheelValue(wheels[i])).append(":");
            }
        }
        if (date.length() > 0) {
            date.deleteCharAt(date.length() - 1);
        }

        return date.toString();
    }


    /**
     * An empty title leaves the title view as it was, so a title shown earlier stays shown.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(title);
        }
    }


    /**
     * Uses getItemValue, which IntervalAdapter overrides, so for the minute wheel this yields the
     * stepped minute, zero-padded and without its suffix.
     */
    private String getWheelValue(WheelView wheel) {
        return ((DateNumericAdapter) wheel.getViewAdapter()).getItemValue(wheel.getCurrentItem()).toString();
    }

    /**
     * Goes through DateNumericAdapter.getNumberValue, which reads the base numeric adapter's text
     * even on the minute wheel, so it does not apply the minute step. Any failure gives 0.
     */
    private int getWheelNumberValue(WheelView wheel) {
        int value = 0;
        try {
            value = ((DateNumericAdapter) wheel.getViewAdapter()).getNumberValue(wheel.getCurrentItem());
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
        return value;
    }

    /**
     * Nothing happens for empty text. A null listener keeps whatever click listener the button
     * already had. Showing either button also shows the button row.
     */
    public DateTimePickerDialog setPositiveButton(CharSequence text, android.view.View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                confirmButton.setOnClickListener(listener);
            }
        }
        return this;
    }


    public DateTimePickerDialog setNegativeButton(CharSequence text, android.view.View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                cancelButton.setOnClickListener(listener);
            }
        }
        return this;
    }


    @Override
    public void show() {
        // The window attributes are applied before super.show, so the dialog opens at the bottom
        // edge and closes on a touch outside it.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
        super.show();
    }


    /**
     * Rebuilds the month, day, hour and minute wheels so their ranges match the
     * currently selected values and the min/max bounds.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView minute) {
        // Rebuilds a calendar from the wheels' plain numeric values, converting the 1-based month
        // back to Calendar's 0-based month. It is then corrected field by field as each wheel is
        // clamped.
        Calendar currentCalender = Calendar.getInstance();
        currentCalender.set(Calendar.YEAR, getWheelNumberValue(year));
        currentCalender.set(Calendar.MONTH, getWheelNumberValue(month) - 1);
        currentCalender.set(Calendar.DAY_OF_MONTH, getWheelNumberValue(day));
        currentCalender.set(Calendar.HOUR_OF_DAY, getWheelNumberValue(hour));
        currentCalender.set(Calendar.MINUTE, getWheelNumberValue(minute));

        int curMonth = 0;
        // The month wheel's listener is detached while its adapter and selection are replaced, so
        // no change notice from this step can reach listener and call updateDays again. It is
        // reattached at the end of the step.
        wheels[1].removeChangingListener(listener);

        int minVal = 1;
        int maxVal = 12;
        // Unlike setData, the bounds apply here only when the selected year equals a bound year.
        // In a year strictly between the bounds, all 12 months are offered.
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {
            minVal = minCalendar.get(Calendar.MONTH) + 1;
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)) {
            maxVal = maxCalendar.get(Calendar.MONTH) + 1;
        }
        // This index only chooses the highlighted item, which tracks the default month, not the
        // selection.
        curMonth = defaultCalendar.get(Calendar.MONTH) - minVal + 1;

        // The previous month selection is clamped into the new range. For example, if month 3 was
        // selected and the lower bound's year starts at month 6, the offset -3 becomes index 0,
        // which is month 6.
        int curVal = getWheelNumberValue(month) - minVal;
        int curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curMonth, "月"));
        wheels[1].setCurrentItem(curItem, true);
        // The calendar is written back with the clamped month, so the day range below uses the
        // month that is actually shown.
        currentCalender.set(Calendar.MONTH, curItem + minVal - 1);

        wheels[1].addChangingListener(listener);

        minVal = 1;
        // The day span is the length of the chosen month, narrowed to the bound's day only in the
        // bound's own year and month.
        maxVal = currentCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)) {
            minVal = minCalendar.get(Calendar.DAY_OF_MONTH);
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
            maxVal = maxCalendar.get(Calendar.DAY_OF_MONTH);
        }
        // As with the month, the highlight follows the default day, while the selection comes from
        // the clamped previous day.
        int curDay = defaultCalendar.get(Calendar.DAY_OF_MONTH) - minVal;

        curVal = getWheelNumberValue(day) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curDay, "日"));
        wheels[2].setCurrentItem(curItem, true);
        currentCalender.set(Calendar.DAY_OF_MONTH, curItem + minVal);

        // The hour range narrows only when the clamped date equals a bound's date exactly. After
        // clamping, the calendar's hour holds the shown hour.
        minVal = 0;
        maxVal = 23;
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)
                && currentCalender.get(Calendar.DAY_OF_MONTH) == minCalendar.get(Calendar.DAY_OF_MONTH)) {
            minVal = minCalendar.get(Calendar.HOUR_OF_DAY);
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && currentCalender.get(Calendar.DAY_OF_MONTH) == maxCalendar.get(Calendar.DAY_OF_MONTH)) {
            maxVal = maxCalendar.get(Calendar.HOUR_OF_DAY);
        }
        int curHour = defaultCalendar.get(Calendar.HOUR_OF_DAY) - minVal;

        curVal = getWheelNumberValue(hour) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        wheels[3].setViewAdapter(new DateNumericAdapter(mContext, minVal, maxVal, curHour, "时"));
        wheels[3].setCurrentItem(curItem, true);
        currentCalender.set(Calendar.HOUR_OF_DAY, curItem + minVal);

        minVal = 0;
        maxVal = 59;
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)
                && currentCalender.get(Calendar.DAY_OF_MONTH) == minCalendar.get(Calendar.DAY_OF_MONTH)
                && currentCalender.get(Calendar.HOUR_OF_DAY) == minCalendar.get(Calendar.HOUR_OF_DAY)) {
            minVal = minCalendar.get(Calendar.MINUTE);
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && currentCalender.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && currentCalender.get(Calendar.DAY_OF_MONTH) == maxCalendar.get(Calendar.DAY_OF_MONTH)
                && currentCalender.get(Calendar.HOUR_OF_DAY) == maxCalendar.get(Calendar.HOUR_OF_DAY)) {
            maxVal = maxCalendar.get(Calendar.MINUTE);
        }
        // The default minute's offset, divided by the step below, marks which stepped item is
        // highlighted.
        int curMinite = defaultCalendar.get(Calendar.MINUTE) - minVal;

        // The selected minute's offset from the lower bound is clamped against the minute span,
        // then divided to a wheel index. With interval 15 and a lower bound of 0, minute 30 gives
        // index 2.
        curVal = Integer.parseInt(getWheelValue(minute)) - minVal;
        curItem = curVal >= 0 ? curVal : 0;
        curItem = curItem <= (maxVal - minVal) ? curItem : (maxVal - minVal);
        curItem = curItem / minuteInterval;
        curMinite = curMinite / minuteInterval;
        wheels[4].setViewAdapter(new IntervalAdapter(mContext, minVal, maxVal, curMinite, minuteInterval, "分"));
        wheels[4].setCurrentItem(curItem, true);
    }

    /**
     * Attached to the first five wheels, so any change there rebuilds the month, day, hour and
     * minute wheels. The year wheel itself is never rebuilt.
     */
    OnWheelChangedListener listener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDays(wheels[0], wheels[1], wheels[2], wheels[3], wheels[4]);
        }
    };

    /**
     * Adapter for numeric wheels. Highlights current value.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * currentItem is the index most recently passed to getItem, and currentValue is the index
         * to highlight, as given to the constructor.
         */
        int currentItem;
        int currentValue;
        String suffix;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            this.suffix = suffix;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view, int index) {
            super.configureTextView(view, index);
            // Because getItem records the index just before the base class builds the view, this
            // compares the item being drawn with the highlight index and colors only that item.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Appends the unit suffix given at construction to the displayed number.
            return super.getItemText(index) + suffix;
        }

        /**
         * Returns the number without its suffix, padded to two digits, with "00" for empty text.
         * getValue builds its output from these values.
         */
        public CharSequence getItemValue(int index) {
            CharSequence value = super.getItemText(index);
            if (!TextUtils.isEmpty(value)) {
                if (value.length() == 1) {
                    value = "0" + value;
                }
            } else {
                value = "00";
            }
            return value;
        }

        /**
         * Parses the base text without the suffix. Text that cannot be parsed is logged and gives
         * 0.
         */
        public int getNumberValue(int index) {
            int value = 0;
            try {
                value = Integer.parseInt(super.getItemText(index).toString());
            } catch (Exception e) {
                DSLog.e(TAG, e.getMessage());
            }
            return value;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index first, because configureTextView reads it while the item view is
            // being built.
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }


    /**
     * Adapter for interval wheels. Highlights current value.
     */
    class IntervalAdapter extends DateNumericAdapter {

        /**
         * These shadow the parent's bounds so the stepped count and texts can be computed. The
         * two-bound constructor leaves them at their defaults.
         */
        private int minuteInterval = 1;
        private int maxValue;
        private int minValue;

        public IntervalAdapter(Context context, int minValue, int maxValue, int current, int minuteInterval, String suffix) {
            super(context, minValue, maxValue, current, suffix);
            this.maxValue = maxValue;
            this.minValue = minValue;
            // Normalized the same way as in setData, so 0 or any multiple of 60 becomes a step of
            // 1.
            this.minuteInterval = minuteInterval % 60;
            this.minuteInterval = this.minuteInterval == 0 ? 1 : this.minuteInterval;
        }

        public IntervalAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
            super(context, minValue, maxValue, current, suffix);
        }

        @Override
        public int getItemsCount() {
            // len1 counts up from the top bound, and len2 marks where counting starts from the
            // bottom bound. For example, with bounds 0..59 and step 15, len1 is 3 and len2 is -1,
            // so there are 4 items: 0, 15, 30 and 45.
            int len1 = maxValue / minuteInterval;
            len1 = (maxValue % minuteInterval == 0 ? len1 + 1 : len1);
            int len2 = minValue / minuteInterval;
            len2 = (minValue % minuteInterval == 0 ? len2 - 1 : len2);
            return (len1 - len2);
        }

        @Override
        public CharSequence getItemText(int index) {
            // len2 is the multiplier of the first multiple of the step at or above minValue. With
            // minValue 10 and step 15 it is 1, so index 0 shows 15. With minValue 0 it is 0.
            int len2 = minValue / minuteInterval + 1;
            len2 = (minValue % minuteInterval == 0 ? len2 - 1 : len2);
            return Integer.toString((index + len2) * minuteInterval) + suffix;
        }

        @Override
        public CharSequence getItemValue(int index) {
            int len2 = minValue / minuteInterval + 1;
            len2 = (minValue % minuteInterval == 0 ? len2 - 1 : len2);
            // Same stepped value as getItemText, but without the suffix and padded to two digits,
            // so getValue writes "05" rather than "5".
            CharSequence value = Integer.toString((index + len2) * minuteInterval);
            if (!TextUtils.isEmpty(value)) {
                if (value.length() == 1) {
                    value = "0" + value;
                }
            } else {
                value = "00";
            }
            return value;
        }
    }

}
