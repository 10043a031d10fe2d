/*
 * Builds a form for a new calendar event with a title, a location, a reminder choice and start and
 * end date and time buttons, and returns the entries to the caller. The two shared Time fields
 * mStartTime and mEndTime are the single source of truth. The pickers edit them in place, the
 * buttons redraw from them, and saveCalendar reads them. Start defaults to the next full hour and
 * end to one hour later. onCreate must assign the title field before initTitleBar, and set both
 * times before initView, because each of those reads the other's state. Saving puts the values
 * into the launching intent, sets RESULT_OK and finishes.
 */
package com.sankuai.xm.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;

public class CalendarActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = "CalendarActivity";

    /**
     * The same Time instance is handed to the start pickers' listeners, so any picker edit changes
     * this field directly, with no copy.
     */
    private Time mStartTime;

    private Time mEndTime;

    private EditText titleEditText;

    private Button mStartDateButton;

    private Button mStartTimeButton;

    private Button mEndDateButton;

    private Button mEndTimeButton;

    private NNormalTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceStacte) {
        super.onCreate(savedInstanceStacte);
        setContentView(R.layout.chat_activity_calendar);
        ViewGroup contentView = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, contentView);
        titleEditText = (EditText) findViewById(R.id.title);
        // The title field is assigned before initTitleBar because that method reads its text to
        // decide whether saving starts enabled.
        titleEditText.addTextChangedListener(this);
        initTitleBar();

        // 先得到开始时间和结束时间对象
        mStartTime = new Time();
        mStartTime.setToNow();
        // Rounds up to the next full hour, so 14:37 becomes 15:00. At 23:xx the hour becomes 24,
        // and the normalize call below rolls it over to 00:00 of the next day.
        mStartTime.hour++;
        mStartTime.minute = 0;
        mStartTime.second = 0;
        // 先normalize一次
        mStartTime.normalize(true);
        // The copy is taken after normalizing so end starts from valid fields. Its hour is
        // incremented without normalizing, and saveCalendar later normalizes both times.
        mEndTime = new Time(mStartTime);
        mEndTime.hour++;

        // Runs last because populateWhen formats both times and attaches listeners that hold them.
        initView();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.title_text_calendar);
        titleBar.setRightTextButtonText(R.string.right_text_calendar);
        titleBar.showRightTextButton();
        // Saving is enabled only when the title is non-empty, and afterTextChanged keeps this
        // state in sync as the user types.
        titleBar.setRightTextButtonEnable(!TextUtils.isEmpty(titleEditText.getText().toString()));
        titleBar.setRightTextButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCalendar();
            }
        });
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveCalendar() {
        // normalize(true) rolls any out-of-range fields, such as hour 24 or day 32, into valid
        // ones and returns the epoch millis, ignoring the DST flag.
        long startTime = mStartTime.normalize(true);
        long endTime = mEndTime.normalize(true);
        String title = ((EditText) findViewById(R.id.title)).getText().toString();
        String location = ((EditText) findViewById(R.id.location)).getText().toString();

        Spinner reminderSpinner = (Spinner) findViewById(R.id.reminder_minutes_value);
        // The value is taken from a second array at the spinner's index, so it must line up entry
        // for entry with the labels array used by setReminderSpinnerLabels.
        String reminderMinutes = getResources().getStringArray(R.array.reminder_minutes_duration_values)[reminderSpinner.getSelectedItemPosition()];
        // On an empty title or location a toast is shown and the activity stays open, so nothing
        // is returned.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(CalendarActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(location)) {
            Toast.makeText(CalendarActivity.this, "地点不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The launching intent is reused to carry the result, so any extras it already held go
        // back to the caller along with these.
        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putLong(CalendarContract.Events.DTSTART, startTime);
        bundle.putLong(CalendarContract.Events.DTEND, endTime);
        bundle.putString(CalendarContract.Events.TITLE, title);
        // Location and reminder use plain string keys, not CalendarContract constants, so the
        // caller must read "location" and "remind".
        bundle.putString("location", location);
        bundle.putString("remind", reminderMinutes);
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mStartDateButton = (Button) findViewById(R.id.start_date);
        mStartTimeButton = (Button) findViewById(R.id.start_time);
        mEndDateButton = (Button) findViewById(R.id.end_date);
        mEndTimeButton = (Button) findViewById(R.id.end_time);
        Spinner reminderSpinner = (Spinner) findViewById(R.id.reminder_minutes_value);
        setReminderSpinnerLabels(reminderSpinner);
        // Preselects the entry at index 2, and saveCalendar maps it to the same index in the
        // values array.
        reminderSpinner.setSelection(2);
        populateWhen();
    }


    /**
     * 设置提醒下拉框选择的项目
     *
     * @param spinner
     */
    private void setReminderSpinnerLabels(Spinner spinner) {
        spinner.setPrompt(getResources().getString(R.string.calendar_reminder_label));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reminder_minutes_labels));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void populateWhen() {
        // false means the stored isDst flag is used rather than ignored.
        long startMillis = mStartTime.toMillis(false /* use isDst */);
        long endMillis = mEndTime.toMillis(false /* use isDst */);
        setDate(mStartDateButton, startMillis);
        setDate(mEndDateButton, endMillis);
        setTime(mStartTimeButton, startMillis);
        setTime(mEndTimeButton, endMillis);

        // Each listener holds the same Time object as its field, so edits made in a picker mutate
        // mStartTime or mEndTime directly.
        mStartDateButton.setOnClickListener(new DateClickListener(mStartTime));
        mEndDateButton.setOnClickListener(new DateClickListener(mEndTime));
        mStartTimeButton.setOnClickListener(new TimeClickListener(mStartTime));
        mEndTimeButton.setOnClickListener(new TimeClickListener(mEndTime));
    }

    private void setDate(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH;
        String dateStr = DateUtils.formatDateTime(this, millis, flags);
        view.setText(dateStr);
    }

    private void setTime(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // Follows the system 12/24-hour setting, the same one TimeClickListener passes to the
        // picker.
        if (DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String dateStr = DateUtils.formatDateTime(this, millis, flags);
        view.setText(dateStr);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        titleBar.setRightTextButtonEnable(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void finish() {
        // The keyboard is hidden here so the back, save and system back paths all dismiss it.
        UiUtils.hideKeyBoard(this);
        super.finish();
    }

    /**
     * Opens a date picker seeded from its Time. The clicked view is passed on so DateSetListener
     * can tell the start button from the end button.
     */
    private class DateClickListener implements View.OnClickListener {
        private Time time;

        private DateClickListener(Time time) {
            this.time = time;
        }

        @Override
        public void onClick(View v) {
            DatePickerDialog dateDialog = new DatePickerDialog(CalendarActivity.this,
                    new DateSetListener(v),
                    time.year,
                    time.month,
                    time.monthDay);
            dateDialog.setCanceledOnTouchOutside(true);
            dateDialog.show();
        }
    }

    private class TimeClickListener implements View.OnClickListener {
        private Time time;

        private TimeClickListener(Time time) {
            this.time = time;
        }

        @Override
        public void onClick(View v) {
            TimePickerDialog timDialog = new TimePickerDialog(CalendarActivity.this,
                    new TimeSetListener(v),
                    time.hour,
                    time.minute,
                    DateFormat.is24HourFormat(CalendarActivity.this));
            timDialog.setCanceledOnTouchOutside(true);
            timDialog.show();
        }
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private View view;

        private DateSetListener(View v) {
            view = v;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int monthDay) {
            Time startTime = mStartTime;
            Time endTime = mEndTime;

            long endMillis;
            long startMillis;
            // Tells start from end by comparing the clicked view's identity against
            // mStartDateButton.
            if (view == mStartDateButton) {
                // 已经改变的开始时间，应相应改变结束的时间
                int startToEndDayDuration = Time.getJulianDay(endTime.toMillis(true), endTime.gmtoff)
                        - Time.getJulianDay(startTime.toMillis(true), startTime.gmtoff);

                // Example: start Mar 3 and end Mar 4 give a duration of 1, so picking Mar 10 moves
                // end to Mar 11. A day past the month end, such as Jan 31 + 1 = 32, is rolled to
                // Feb 1 by normalize.
                startTime.year = year;
                startTime.month = month;
                startTime.monthDay = monthDay;
                startMillis = startTime.normalize(true);

                endTime.year = year;
                endTime.month = month;
                endTime.monthDay = monthDay + startToEndDayDuration;
                endMillis = endTime.normalize(true);
            } else {
                // 已经改变的结束日期，不应影响到开始的时间。
                startMillis = startTime.toMillis(true);
                endTime.year = year;
                endTime.month = month;
                endTime.monthDay = monthDay;
                endMillis = endTime.normalize(true);

                // 如果开始日期比结束日期要晚，把结束时间调整为开始时间
                if (endTime.before(startTime)) {
                    endMillis = startMillis;
                    endTime.set(startTime);
                }
            }

            // The start time button is not redrawn because a date change keeps hour and minute.
            // The end time is redrawn because the branch above may copy start into end.
            setDate(mStartDateButton, startMillis);
            setDate(mEndDateButton, endMillis);
            setTime(mEndTimeButton, endMillis);
        }
    }

    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private View view;

        private TimeSetListener(View v) {
            view = v;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            Time startTime = mStartTime;
            Time endTime = mEndTime;
            long startMillis;
            if (view == mStartTimeButton) {
                // 已经改变的开始时间，应相应改变结束的时间
                int hourDuration = endTime.hour - startTime.hour;
                int minuteDuration = endTime.minute - startTime.minute;

                startTime.hour = hourOfDay;
                startTime.minute = minute;
                startMillis = startTime.normalize(true);

                // 应确保结束时间和开始时间之间保持时间差值
                endTime.hour = hourOfDay + hourDuration;
                endTime.minute = minute + minuteDuration;
            } else {
                startMillis = startTime.toMillis(true);
                endTime.hour = hourOfDay;
                endTime.minute = minute;

                // 如果开始时间比结束时间晚, 就把结束时间设成开始日期的次日同一时刻
                if (endTime.before(startTime)) {
                    // Example: start Mar 3 22:00 with end set to 21:00 the same day is earlier, so
                    // end becomes Mar 4 21:00. Any overflow, such as day 32, is fixed by the
                    // normalize below.
                    endTime.monthDay = startTime.monthDay + 1;
                }
            }

            // A single normalize covers both branches, rolling over the hours, minutes or days
            // they pushed out of range.
            long endMillis = endTime.normalize(true);

            // The start date is not redrawn because only hour and minute change, although the end
            // date can move when end wraps to the next day.
            setDate(mEndDateButton, endMillis);
            setTime(mStartTimeButton, startMillis);
            setTime(mEndTimeButton, endMillis);
        }
    }
}
