/*
 * Shows DPObject items as toggle chips in a grid and reports a multi-choice selection to the
 * dialog's listener. Choices are tracked by title in two lists: selectedItems holds committed
 * titles, and newSelectedItems holds taps made since the last query. The query button merges
 * pending titles into the committed list, hides the dialog and passes selectedItems to the
 * listener; the reset button clears both lists and initBooktype. getSelectedValue maps committed
 * titles back to values by scanning items. The grid adapter reapplies highlights and button styles
 * on every redraw, adding to selectedItems as it goes.
 */
package com.dianping.wedmer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.MeasuredGridView;

import java.util.ArrayList;

public class MultiSelectFilterDialog extends FilterDialog implements View.OnClickListener {
    DPObject[] items;
    /**
     * Rebuilt on each getSelectedValue call; holds the comma-joined values of committed items.
     */
    StringBuilder selectValues;
    /**
     * Committed titles. getView and the tap handler add and remove entries, and the query button
     * appends pending ones.
     */
    ArrayList<String> selectedItems;
    /**
     * Titles tapped since the last query; a title is added here only when neither list already
     * holds it.
     */
    public ArrayList<String> newSelectedItems;
    /**
     * A value to preselect. It takes effect when the grid draws the item whose fieldValue equals
     * it, which then adds that title to selectedItems.
     */
    public String initBooktype;
    private OrderFilterGridViewAdapter orderFilterGridViewAdapter;
    private Context mContext;
    MeasuredGridView mMeasuredGridView;
    private Button booktype_reset;
    private Button booktype_query;
    private String fieldValue = "id";
    private String fieldTitle = "title";

    public MultiSelectFilterDialog(Activity activity) {
        super(activity);
        mContext = activity;
        View mulSelectView = getLayoutInflater().inflate(R.layout.wedmer_widget_multi_select_filter_list, getFilterViewParent(), false);
        mMeasuredGridView = (MeasuredGridView) mulSelectView.findViewById(R.id.gridview_order_category);
        mMeasuredGridView.setSelector(R.color.white);
        selectedItems = new ArrayList<>();
        newSelectedItems = new ArrayList<>();
        setFilterView(mulSelectView);
        booktype_reset = (Button) mulSelectView.findViewById(R.id.booktype_reset_button);
        booktype_query = (Button) mulSelectView.findViewById(R.id.booktype_query_set_button);
        booktype_query.setOnClickListener(this);
        booktype_query.setTextColor(mContext.getResources().getColor(R.color.white));
        booktype_reset.setOnClickListener(this);
        // initBooktype has not been assigned yet at this point, so the buttons always start in the
        // reset-highlighted style.
        if (initBooktype == null || initBooktype.equals("")) {
            changeButtonStyle(false);
        }
        mMeasuredGridView.setOnItemClickListener(mutlhandler);
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }

    /**
     * Only stores the value; no highlighting happens until the grid redraws.
     */
    public void setSelectedItem(String mBooktype) {
        initBooktype = mBooktype;
    }

    /**
     * Needs items to be set, since it loops over them. For committed titles matching items with
     * values 1 and 3, it builds "1,3," and trims it to "1,3"; with none committed it returns "".
     * Items sharing a title all contribute their values.
     */
    public String getSelectedValue() {
        selectValues = new StringBuilder("");
        for (DPObject d : items) {
            if (selectedItems.contains(d.getString(fieldTitle))) {
                selectValues.append(d.getString(fieldValue) + ",");
            }
        }
        return (selectValues.length() > 0) ? selectValues.substring(0, selectValues.length() - 1) : "";    /*返回时去掉最后一个","*/
    }

    public String getSelectedTitle() {
        // Falls back to a fixed label when zero or several titles are committed.
        return selectedItems.size() == 1 ? selectedItems.get(0) : "订单来源";
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public DPObject getItem(int position) {
        return (position >= 0 && position < items.length) ? items[position] : null;
    }

    public DPObject[] getItems() {
        return items;
    }

    /**
     * Null or empty input is ignored and the previous items stay. Otherwise the array is copied
     * and a new adapter is bound to the grid.
     */
    public void setItems(DPObject[] items) {
        if (items != null && items.length != 0) {
            ArrayList<DPObject> list = new ArrayList<>();
            for (DPObject dp : items) {
                list.add(dp);
            }
            DPObject[] middleItems = new DPObject[list.size()];
            for (int i = 0; i < list.size(); i++) {
                middleItems[i] = list.get(i);
            }
            this.items = middleItems;
            orderFilterGridViewAdapter = new OrderFilterGridViewAdapter(mContext, this.items);
            mMeasuredGridView.setAdapter(orderFilterGridViewAdapter);
            orderFilterGridViewAdapter.notifyDataSetChanged();
        }
    }

    public void cancel() {
        super.cancel();
        if (filterBar != null) {
            filterBar.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh adapter over the current items is built on every click.
        OrderFilterGridViewAdapter orderFilterGridViewAdapter = new OrderFilterGridViewAdapter(mContext, this.items);
        if (v.getId() == R.id.booktype_reset_button) {
            // Reset empties both lists and the preselect value, then rebinds the grid so every
            // chip is redrawn unselected.
            selectedItems.clear();
            newSelectedItems.clear();
            if (selectValues != null) selectValues.delete(0, selectValues.length());
            initBooktype = "";
            orderFilterGridViewAdapter.notifyDataSetChanged();
            mMeasuredGridView.setAdapter(orderFilterGridViewAdapter);
            orderFilterGridViewAdapter.notifyDataSetChanged();
            changeButtonStyle(false);
        }
        if (v.getId() == R.id.booktype_query_set_button) {
            // Query does nothing until at least one title is committed or pending.
            if (selectedItems.size() != 0||newSelectedItems.size() !=0) {
                hide();
                // Pending titles are appended without duplicates, and the pending list is emptied
                // before the listener receives selectedItems.
                for (String strTemp : newSelectedItems) {
                    if (!selectedItems.contains(strTemp)) {
                        selectedItems.add(strTemp);
                    }
                }
                newSelectedItems.clear();
                getSelectedValue();
                listener.onFilter(this, selectedItems);
                orderFilterGridViewAdapter.notifyDataSetChanged();
                changeButtonStyle(true);
            }
        }
    }

    /**
     * Passing true highlights the query button and dims reset; false does the reverse.
     */
    private void changeButtonStyle(boolean flag) {
        if (flag) {
            Drawable dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_unclicked_btn);
            booktype_reset.setBackgroundDrawable(dd);
            booktype_reset.setTextColor(mContext.getResources().getColor(R.color.wedmer_dark));

            dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_clicked_btn);
            booktype_query.setBackgroundDrawable(dd);
            booktype_query.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            Drawable dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_unclicked_btn);
            booktype_query.setBackgroundDrawable(dd);
            booktype_query.setTextColor(mContext.getResources().getColor(R.color.wedmer_dark));

            dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_clicked_btn);
            booktype_reset.setBackgroundDrawable(dd);
            booktype_reset.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Switches a chip between its selected and plain background and text colour.
     */
    private void changeTextViewStyle(TextView tt, boolean for_clickedStyle) {
        if (for_clickedStyle) {
            Drawable dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_clicked_btn);
            tt.setBackgroundDrawable(dd);
            tt.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            Drawable dd = mContext.getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_btn);
            tt.setBackgroundDrawable(dd);
            tt.setTextColor(mContext.getResources().getColor(R.color.wedmer_dark));
        }
    }

    class OrderFilterGridViewAdapter extends BaseAdapter {
        private DPObject[] orderBookTypes;
        private Context context;

        public OrderFilterGridViewAdapter(Context context, DPObject[] objectList) {
            this.context = context;
            orderBookTypes = objectList;
        }

        @Override
        public int getCount() {
            return orderBookTypes == null ? 0 : orderBookTypes.length;
        }

        @Override
        public DPObject getItem(int position) {
            return (position >= 0 && position < orderBookTypes.length) ? orderBookTypes[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated without a parent and reused when convertView is given, so the style is
            // reset to plain below before any highlight is applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.wedmer_widget_multi_select_filter_list_item, null);
            }
            TextView txtOrderSource = (TextView) convertView.findViewById(R.id.txt_categoryTitle);
            txtOrderSource.setText(orderBookTypes[position].getString(fieldTitle));
            changeTextViewStyle(txtOrderSource, false);

            // Preselect by value: the matching item's title is committed once and its chip
            // highlighted.
            if (orderBookTypes[position].getString(fieldValue).equals(initBooktype)) {
                if (!selectedItems.contains(orderBookTypes[position].getString(fieldTitle))) {
                    selectedItems.add(orderBookTypes[position].getString(fieldTitle));
                    changeButtonStyle(true);
                }
                changeTextViewStyle(txtOrderSource, true);
            }
            // Committed titles, turned into values by getSelectedValue, re-highlight their chips
            // and keep their titles in selectedItems.
            String[] selectvalues = getSelectedValue().split(",");
            for (String selectTitle : selectvalues) {
                if (orderBookTypes[position].getString(fieldValue).equals(selectTitle)) {
                    if (!selectedItems.contains(orderBookTypes[position].getString(fieldTitle))) {
                        selectedItems.add(orderBookTypes[position].getString(fieldTitle));
                    }

                    changeTextViewStyle(txtOrderSource, true);
                }
            }
            // Pending taps keep their highlight until query or reset.
            if (newSelectedItems.contains(orderBookTypes[position].getString(fieldTitle).trim())) {
                changeTextViewStyle(txtOrderSource, true);
            }
            // The query button is highlighted whenever anything is committed or pending.
            changeButtonStyle(!(selectedItems == null || selectedItems.size() == 0) || newSelectedItems.size() > 0);
            return convertView;
        }
    }

    /**
     * Toggles one chip by its trimmed title. Tapping a title held in either list removes it from
     * both at once, so a committed choice is dropped before the next query; a title in neither
     * list becomes pending.
     */
    private final AdapterView.OnItemClickListener mutlhandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            orderFilterGridViewAdapter.getItem(position);
            // Reads items directly, so positions must match the array the adapter was built on.
            String clickedItems = items[position].getString(fieldTitle).trim();
            TextView txtOrderSource = (TextView) view.findViewById(R.id.txt_categoryTitle);
            if (selectedItems.contains(clickedItems) || newSelectedItems.contains(clickedItems)) {/*包含，移除，恢复非点击状态*/
                newSelectedItems.remove(clickedItems);
                changeTextViewStyle(txtOrderSource, false);
                selectedItems.remove(clickedItems);
            } else {/*不包含，添加 点击状态*/
                newSelectedItems.add(clickedItems);
                changeTextViewStyle(txtOrderSource, true);
            }
            if (newSelectedItems.size() > 0 || selectedItems.size() > 0) {
                changeButtonStyle(true);
            } else {
                changeButtonStyle(false);
            }
        }
    };
}
