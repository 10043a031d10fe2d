// Stand-in for the widget library's list filter dialog: a list of items (DPObject "text"), the selected one checked; a tap hands the item to the listener.
package com.dianping.widget.dialogfilter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.dialogfilter.FilterDialog;

public class ListFilterDialog extends FilterDialog {

    private DPObject[] items = new DPObject[0];
    private DPObject selectedItem;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public DPObject getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                    : new CheckedTextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.BLACK);
            view.setText(getItem(position).getString("text"));
            view.setChecked(isSelected(getItem(position)));
            view.setCheckMarkDrawable(view.isChecked() ? android.R.drawable.checkbox_on_background : 0);
            return view;
        }
    };

    /** tag names the dialog for its caller; the dialog itself does not use it. */
    public ListFilterDialog(Activity activity, String tag) {
        super(activity);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = items[position];
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilter(ListFilterDialog.this, selectedItem);
                }
            }
        });
        setFilterView(listView);
    }

    public void setItems(DPObject[] items) {
        this.items = items == null ? new DPObject[0] : items;
        adapter.notifyDataSetChanged();
    }

    /** Checks the item with the same "value" as the given one. */
    public void setSelectedItem(DPObject item) {
        selectedItem = item;
        adapter.notifyDataSetChanged();
    }

    private boolean isSelected(DPObject item) {
        if (selectedItem == null || item == null) {
            return false;
        }
        String value = selectedItem.getString("value");
        return item == selectedItem || (value != null && value.equals(item.getString("value")));
    }
}
