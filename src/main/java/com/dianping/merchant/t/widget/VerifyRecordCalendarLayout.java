/*
 * Builds a date picker from two parts: a horizontal strip with one item for each day from 150 days
 * ago through today, two items per screen width, and a dialog holding a CalendarView over the same
 * span, opened from the more-dates button. Tapping a strip item and picking a calendar day both
 * end in dateChange. It writes the shared selectedDate, scrolls the strip to the chosen item, and
 * passes the date to the hosting Context if it implements DateSelectImpl, or else to the listener
 * set through setDateSelectImpl. The layout starts fully transparent and becomes visible at its
 * first scroll, which the constructor queues through mHandler.
 */
package com.dianping.merchant.t.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.merchant.t.impl.DateSelectImpl;
import com.dianping.merchant.t.utils.DateUtils;
import com.dianping.tuan_dppos.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VerifyRecordCalendarLayout extends LinearLayout {

    private static final int MORE_DATE_LAYOUT_WIDTH = 71; //更多日期按钮宽度，给定一个定长
    private static final int VISIBLE_NUM = 2; //一排Item可见的个数
    /**
     * Label shown in place of the weekday when a strip date is not in the selectable list.
     */
    private static final String UNBOOKABLE = "不可选";
    /**
     * DAYAFTER and DAYIN are day offsets from now that form a half-open range, so the loops over i
     * from -150 up to but not including 1 give 151 days, from 150 days ago through today.
     */
    private static final int DAYIN = 1;
    private static final int DAYAFTER = -150;
    private static final int DAYNUM = 2;

    private static final int COLOR_GREY = 0xFF8C8C8C;
    private static final int COLOR_ORANGE_RED = 0xFFFF6633;

    /**
     * Wraps one inflated strip item and keeps its two labels and the year, month (zero-based, as
     * from Calendar.MONTH) and day it shows, so click handlers can compare items to a date without
     * parsing text.
     */
    private static class DateItemViewHolder {

        private View parent;

        private TextView dateInfo;
        private TextView dateText;

        private int year;
        private int month;
        private int date;

        interface OnClickListener {
            void onClick(DateItemViewHolder viewHolder);
        }

        private OnClickListener listener;

        DateItemViewHolder(View parent) {
            this.parent = parent;

            dateInfo = (TextView) parent.findViewById(R.id.date_info);
            dateText = (TextView) parent.findViewById(R.id.date);
        }

        /**
         * Sets the view's selected state and switches both labels between orange-red and grey; it
         * clears no other item, so callers loop over every item themselves.
         */
        public void setSelected(boolean selected) {
            parent.setSelected(selected);
            if(selected){
                dateInfo.setTextColor(COLOR_ORANGE_RED);
                dateText.setTextColor(COLOR_ORANGE_RED);
            }else{
                dateInfo.setTextColor(COLOR_GREY);
                dateText.setTextColor(COLOR_GREY);
            }
        }

        public void setDateInfo(String dateInfo) {
            this.dateInfo.setText(dateInfo);
        }

        public void setDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
            dateText.setText(DateUtils.formatDate(month, date));
        }

        /**
         * Keeps the listener and routes platform clicks on the whole item to it, passing this
         * holder so the handler can read the holder's date fields.
         */
        public void setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateItemViewHolder.this.listener.onClick(DateItemViewHolder.this);
                }
            });
        }


    }

    /**
     * One holder per strip item, in the same left-to-right order as the children of
     * dateInfoItemLayout, so an index into this list also serves as a scroll position.
     */
    private List<DateItemViewHolder> dateItems = new ArrayList<>();

    private HorizontalScrollView dateInfoItemHSV;
    private LinearLayout dateInfoItemLayout;
    private int dateInfoItemWidth;
    private LinearLayout moreDateLayout;
    private Dialog calendarDialog;
    private CalendarView calendarView;
    /**
     * The single Calendar instance that dateChange mutates and that is handed to listeners and the
     * calendar view; it starts as the current moment, so today is selected first.
     */
    private Calendar selectedDate;

    /**
     * Handles what 0 by scrolling to the item index in arg1; initDateItem sends through it so the
     * first scroll runs on a later pass of the message loop, not inside the constructor.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int index = msg.arg1;
                    scrollToDateItem(index);
                    break;
            }
        }
    };


    /**
     * Scrolls so the chosen item fills the second of the two visible slots, except at the ends:
     * index 0 stays at 0, and the last index shows the last two items. With 151 items, index 150
     * gives 149, so items 149 and 150 show; index 10 gives 9, so items 9 and 10 show at x = 9
     * times the item width.
     */
    private void scrollToDateItem(int index){
        int currentIndex = index;
        if (index == dateItems.size() - 1) {
            currentIndex = dateItems.size() - VISIBLE_NUM;
        } else if (index == 0) {
            currentIndex = 0;
        } else {
            currentIndex = index - 1;
        }
        dateInfoItemHSV.scrollTo(dateInfoItemWidth * currentIndex, 0);
        if(getAlpha() == 0){
            setAlpha(1);
        }
    }

    public VerifyRecordCalendarLayout(Context context) {
        super(context);
        setView(context);
    }

    public VerifyRecordCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView(context);
    }

    /**
     * Order matters: the item width and the strip container must be set before setupDateItem fills
     * the strip, and setupCalendarView must create the dialog before the more-dates button can be
     * tapped.
     */
    private void setView(Context context) {
        setAlpha(0);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.verify_recond_calendar_layout, null);

        selectedDate = Calendar.getInstance();

        dateInfoItemHSV = (HorizontalScrollView) view.findViewById(R.id.date_info_item_hsv);
        dateInfoItemHSV.setSmoothScrollingEnabled(true);
        dateInfoItemWidth = getDateInfoItemWidth();
        moreDateLayout = (LinearLayout) view.findViewById(R.id.more_date_layout);
        dateInfoItemLayout = (LinearLayout) view.findViewById(R.id.date_info_item_layout);
        moreDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarDialog.show();
            }
        });
        setupDateItem();
        setupCalendarView();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Splits the screen width left after the fixed 71dp more-dates button between two items.
     * Example: a screen 1080px wide at density 3 gives (1080 - 213) / 2 = 433.5, cut to 433px.
     */
    private int getDateInfoItemWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float density = dm.density;
        return (int) ((screenWidth - MORE_DATE_LAYOUT_WIDTH * density) / VISIBLE_NUM);
    }

    private View createDateInfoItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.verifyrecond_time_picker_date_info_item, null, false);
    }

    /**
     * Builds the strip dates and the selectable list from the same offset range, then passes both,
     * with the current selection, to initDateItem.
     */
    private void setupDateItem() {
        List<Calendar> bookableDate = getSelectableDate(DAYAFTER , DAYIN);
        int dayAfter = DAYAFTER;
        List<Calendar> dateList = new ArrayList<>();

        Calendar cal;
        for (int i = dayAfter ; i < DAYIN; i++) {
            cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, i);
            dateList.add(cal);
        }
        initDateItem(dateList, bookableDate, selectedDate);
    }

    /**
     * Inflates one item per date, wires its click, adds it at the fixed item width and marks the
     * item that matches selected; if none matches, index stays 0. It then queues the scroll to
     * that index.
     */
    private void initDateItem(List<Calendar> dateList, List<Calendar> bookableDates , Calendar selected) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dateInfoItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        int index = 0;
        int size = dateList.size();
        for (int i = 0; i < size; i++) {
            Calendar date = dateList.get(i);
            DateItemViewHolder viewHolder = new DateItemViewHolder(createDateInfoItemView());
            viewHolder.setOnClickListener(new DateItemViewHolder.OnClickListener() {
                @Override
                public void onClick(DateItemViewHolder viewHolder) {
                    // A tap highlights only the tapped item, records its date through dateChange
                    // and pushes the new selection into the calendar view.
                    for (DateItemViewHolder item : dateItems) {
                        item.setSelected(item == viewHolder);
                    }
                    dateChange(viewHolder.year, viewHolder.month, viewHolder.date);
                    updateCalendarView();
                }
            });
            dateItems.add(viewHolder);
            dateInfoItemLayout.addView(viewHolder.parent , lp);
            viewHolder.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
            viewHolder.setDateInfo(getDateInfo(bookableDates, date));
            if (DateUtils.isSameDay(date, selected)) {
                index = i;
                viewHolder.setSelected(true);
            } else {
                viewHolder.setSelected(false);
            }
        }
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = index;
        mHandler.sendMessage(msg);


    }

    private void updateCalendarView(){
        Calendar sDate = Calendar.getInstance();
        calendarView.setDate(sDate,selectedDate);
    }

    /**
     * Returns one Calendar per day offset in [dayAfter, dayIn) from now, each keeping the current
     * time of day; the list is empty when dayAfter is not below dayIn.
     */
    public static List<Calendar> getSelectableDate(int dayAfter, int dayIn) {
        ArrayList<Calendar> result = new ArrayList<>();
        Calendar now;
        for (int i = dayAfter; i < dayIn; i++) {
            now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_YEAR, i);
            result.add(now);
        }
        return result;
    }

    /**
     * 判断某个日期是否可选
     */
    private boolean isDateSelectable(List<Calendar> dateLists , Calendar calendar) {
        boolean result = false;
        for (Calendar cal : dateLists) {
            if (DateUtils.isSameDay(calendar, cal)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Labels a strip date: the unbookable text if the date is not in dateLists, otherwise 今天 for
     * today, 昨天 for yesterday, or else the short weekday name from the locale-based pattern E.
     */
    private String getDateInfo(List<Calendar> dateLists , Calendar calendar) {
        String s;
        if (!isDateSelectable(dateLists , calendar)) {
            s = UNBOOKABLE;
        } else {
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            if (DateUtils.isSameDay(calendar, today)) {
                s = "今天";
            } else if (DateUtils.isSameDay(calendar, yesterday)) {
                s = "昨天";
            } else {
                s = DateFormat.format("E", calendar).toString();
            }
        }
        return s;
    }

    private void dateChange(Calendar calendar) {
        dateChange(calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    DateSelectImpl dateSelectImpl;
    public void setDateSelectImpl(DateSelectImpl dateSelectImpl) {
        this.dateSelectImpl = dateSelectImpl;
    }

    /**
     * Updates selectedDate in place, keeping its time fields, and scrolls to the last strip item
     * with the same date; a date not on the strip leaves idx at 0 and scrolls to the start. A
     * Context that implements DateSelectImpl takes precedence, and then dateSelectImpl is not
     * called.
     */
    private void dateChange(int year, int month, int date) {
        selectedDate.set(year, month, date);
        int idx = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            DateItemViewHolder viewHolder = dateItems.get(i);
            if(viewHolder.date == date && viewHolder.month == month && viewHolder.year == year){
                idx = i;
            }
        }
        scrollToDateItem(idx);
        if(getContext() instanceof DateSelectImpl){
            ((DateSelectImpl)getContext()).dateChange(selectedDate);
        }else if(dateSelectImpl != null){
            dateSelectImpl.dateChange(selectedDate);
        }

    }

    /**
     * Creates the calendar dialog, which closes on a touch outside it, with a CalendarView
     * spanning 150 days ago to now and starting on selectedDate. Picking a day highlights the
     * matching strip item (none if the day is not on the strip), applies the day through
     * dateChange and closes the dialog.
     */
    private void setupCalendarView() {
        calendarDialog = new Dialog(getContext(), R.style.TimeDialog);
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarView = new CalendarView(getContext());
        calendarDialog.setContentView(calendarView);
        Calendar sDate = Calendar.getInstance();
        sDate.add(Calendar.DAY_OF_MONTH, DAYAFTER);
        Calendar eDate = Calendar.getInstance();
        calendarView.setDate(sDate, eDate, selectedDate, null);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChange(Calendar calendar) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                for (DateItemViewHolder item : dateItems) {
                    item.setSelected(item.date == date && item.month == month && item.year == year);
                }
                dateChange(calendar);
                if (calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }

            }
        });
    }

}
