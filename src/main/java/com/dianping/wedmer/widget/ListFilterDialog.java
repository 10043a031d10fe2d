/*
 * Shows a single-choice list of DPObject rows inside a FilterDialog and reports the tapped row to
 * the dialog's listener. Rows are labelled and matched through two configurable keys, fieldValue
 * and fieldTitle, and the selected row is highlighted by comparing values. A row whose "Param"
 * string contains "-" is drawn instead as a date-range editor. Its start and end live in the inner
 * adapter, are edited through a lazily created DatePickerDialog, and are checked on confirm before
 * the row is reported with an added "date" field. Both tap paths go through setSelectedItem and
 * then handleListner.
 */
package com.dianping.wedmer.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.archive.DPObject;
import com.dianping.utils.JlaShowToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ListFilterDialog extends FilterDialog {
    /**
     * The rows to display; the adapter treats null as an empty list.
     */
    DPObject[] items;
    /**
     * Last reported row, or null. Rows are compared to it by their fieldValue string, so another
     * object with an equal value also shows as checked.
     */
    DPObject selectedItem;
    private String fieldValue = "id";
    private String fieldTitle = "title";
    /**
     * Largest allowed day span for a custom date range. While it is left at 0, confirming only
     * passes when the start and end are the same day.
     */
    int maxChooseDays = 0;

    public ListFilterDialog(Activity activity) {
        super(activity);
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.wedmer_widget_filter_list, getFilterViewParent(), false);
        ListView list = (ListView) contentView.findViewById(R.id.list);
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(handler);
        setFilterView(contentView);
        this.contentView = contentView;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }

    private LinearLayout contentView;

    /**
     * 只能加在下边
     * @param view
     */
    public void addCustomLayout(View view) {
        if (contentView != null) {
            contentView.addView(view);
        }
    }

    public DPObject[] getItems() {
        return items;
    }

    public void setItems(DPObject[] items) {
        this.items = items;
        // The adapter reads items directly, so the list redraws only after this notify.
        adapter.notifyDataSetChanged();
    }

    public DPObject getSelectedItem() {
        return selectedItem;
    }

    private void setSelectedItem(DPObject item) {
        selectedItem = item;
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the first row whose fieldValue equals value by replaying a tap on it, so the listener
     * fires as if the user had tapped. Value must not be null because equals is called on it.
     * Nothing is recorded when no listener is set, since the handler returns first.
     */
    public void setSelectedItem(String value) {
        if(items != null) {
            for(int i = 0 ; i < items.length ; i++) {
                if(value.equals(items[i].getString(fieldValue))) {
                    handler.onItemClick(null, null, i, 0);
                    break;
                }
            }
        }
    }

    /**
     * Returns "" rather than null when nothing is selected; getSelectedValue below follows the
     * same rule.
     */
    public String getSelectedTitle() {
        return (selectedItem == null) ? "" : selectedItem.getString(fieldTitle);
    }

    public String getSelectedValue() {
        return (selectedItem == null) ? "" : selectedItem.getString(fieldValue);
    }

    public void setMaxDays(int days) {
        maxChooseDays = days;
    }

    private class Adapter extends BaseAdapter implements View.OnClickListener,
            DatePickerDialog.OnDateConfirmListener {

        /**
         * Created on first use and reused for both the start and the end button.
         */
        DatePickerDialog datePickerDialog;

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public DPObject getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Current range in yyyyMMdd form; empty or null means it has not yet been seeded from a
         * row's Param.
         */
        String startDate;
        String endDate;

        /**
         * True only while both ends are non-empty; handleListner uses this to decide whether to
         * attach the "date" field.
         */
        public boolean isDateDialog(){
            return ! TextUtils.isEmpty(startDate) && ! TextUtils.isEmpty(endDate);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated fresh for every position, so convertView is not reused.
            View view;
            if (!TextUtils.isEmpty(getItem(position).getString("Param")) && getItem(position).getString("Param").contains("-")) {//当返回是时间条件时，处理
                view = getLayoutInflater().inflate(R.layout.wedmer_widget_filter_list_item_time, parent, false);
                TextView start_time_bt = view.findViewById(R.id.start_time_bt);
                TextView end_time_bt = view.findViewById(R.id.end_time_bt);
                Button sure = view.findViewById(R.id.sure);

                // Seeds the range from Param only when an end is missing, so dates the user picked
                // survive redraws. A Param that splits into anything other than two parts leaves
                // the buttons and fields untouched.
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                    String[] splitStrs = getItem(position).getString("Param").split("-");
                    if (splitStrs != null && splitStrs.length == 2) {
                        start_time_bt.setText(splitStrs[0]);
                        end_time_bt.setText(splitStrs[1]);
                        startDate = splitStrs[0];
                        endDate = splitStrs[1];
                    }
                }else{
                    start_time_bt.setText(startDate);
                    end_time_bt.setText(endDate);
                }

                start_time_bt.setOnClickListener(this);
                end_time_bt.setOnClickListener(this);
                // The confirm button carries its row, so onClick can report it without a position.
                sure.setTag(getItem(position));
                sure.setOnClickListener(this);
                view.setClickable(false);
                return view;
            }

            view = getLayoutInflater().inflate(R.layout.wedmer_widget_filter_list_item, parent, false);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

            DPObject item = getItem(position);

            title.setText(item.getString(fieldTitle));

            String selectValue;

            if (selectedItem == null) {
                selectValue = "";
            } else {
                selectValue = selectedItem.getString(fieldValue);
            }

            String itemValue = item.getString(fieldValue);

            boolean checked;
            // When nothing is selected, rows compare against "", so no row is checked until one
            // has been picked.
            checked = itemValue.equals(selectValue);

            if (checked) {
                title.setTextColor(0xFFFE87A4);
                icon.setVisibility(View.VISIBLE);
            } else {
                title.setTextColor(0xFF222222);
                icon.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        public void onClick(View v) {
            if (v.getId() == R.id.start_time_bt && v instanceof TextView) {
                showDateDialog(((TextView) v).getText().toString(), v, true);
            } else if (v.getId() == R.id.end_time_bt && v instanceof TextView) {
                showDateDialog(((TextView) v).getText().toString(), v, false);
            } else if (v.getId() == R.id.sure) {
                // Confirm path: both ends are parsed as yyyyMMdd, their order is checked, then the
                // span in whole days is compared with maxChooseDays.
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date startDate = sdf.parse(this.startDate);
                    calendarStart.setTime(startDate);
                    Date endDate = sdf.parse(this.endDate);
                    calendarEnd.setTime(endDate);
                    if (calendarStart.after(calendarEnd)) {
                        JlaShowToastUtil.showShortToast(v, "开始时间应小于结束时间");
                    } else {
                        // Integer division truncates. An end three days after the start gives 3,
                        // which passes only when maxChooseDays is 3 or more.
                        long betweenDays = (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) / (1000 * 60 * 60 * 24); //返回时间为毫秒所以要换算

                        if (betweenDays > maxChooseDays) {
                            JlaShowToastUtil.showShortToast(v, "自定义时间跨度不能超过" + maxChooseDays + "天");
                        } else {
                            // The row is reported before the fields are cleared, so handleListner
                            // still sees both dates and attaches "start-end". Clearing afterwards
                            // makes the next redraw re-seed from Param.
                            setSelectedItem((DPObject) v.getTag());
                            handleListner((DPObject) v.getTag(), this.startDate + "-" + this.endDate);
                            this.startDate = "";
                            this.endDate = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void showDateDialog(String date, View view, boolean flag) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            Date today = new Date(System.currentTimeMillis());

            // The initial bounds run from 20000101 to today.
            if (datePickerDialog == null) {
                datePickerDialog = new DatePickerDialog(getContext());
                datePickerDialog.initMinMaxDate("20000101", simpleDateFormat.format(today));
            }

            // The start picker may not go past the chosen end, and the end picker may not go
            // before the chosen start or after today.
            if (flag) {
                datePickerDialog.setMinMaxDate("20000101", endDate);
            } else {
                datePickerDialog.setMinMaxDate(startDate, simpleDateFormat.format(today));
            }

            datePickerDialog.setOnDateConfirmListener(this);
            // The tag records which button opened the picker, so onConfirm can write back to the
            // right field.
            datePickerDialog.setTag(view);
            datePickerDialog.setCurrentDate(date);
            datePickerDialog.show();
        }

        @Override
        public void onConfirm(DialogInterface dlg, String date) {
            datePickerDialog.dismiss();
            // The picked date is shown on the tagged button and stored in startDate or endDate
            // according to that button's id.
            if (datePickerDialog.getTag() instanceof TextView) {
                ((TextView) datePickerDialog.getTag()).setText(date);
                if (((TextView) datePickerDialog.getTag()).getId() == R.id.start_time_bt) {
                    startDate = date;
                } else if (((TextView) datePickerDialog.getTag()).getId() == R.id.end_time_bt) {
                    endDate = date;
                }
            }
        }

    }

    Adapter adapter;

    /**
     * Shared by real list taps and by setSelectedItem(String), which passes null views. With no
     * listener the tap is ignored entirely, selection included.
     */
    private final AdapterView.OnItemClickListener handler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null)
                return;

            DPObject obj = adapter.getItem(position);

            setSelectedItem(obj);

            handleListner(obj, "");
        }
    };

    /**
     * When the adapter holds both dates, the object is rebuilt through edit() with a "date" string
     * added, and that copy is sent; otherwise the row object is sent as is. This also holds for
     * plain row taps while a date row is seeded, in which case date is "".
     */
    public void handleListner(DPObject dpObject, String date) {
        if (adapter.isDateDialog()) {
            dpObject = dpObject.edit().putString("date", date).generate();
        }
        listener.onFilter(ListFilterDialog.this, dpObject);
    }

    /**
     * Closing the dialog also dismisses filterBar when it is set.
     */
    public void cancel() {
        super.cancel();
        if (filterBar != null) {
            filterBar.dismiss();
        }
    }
}
