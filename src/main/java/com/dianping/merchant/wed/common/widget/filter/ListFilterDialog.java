package com.dianping.merchant.wed.common.widget.filter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;

public class ListFilterDialog extends FilterDialog {

	private String fieldValue = "id";
	private String fieldTitle="title";
	DPObject[] items;
	DPObject selectedItem;

	public ListFilterDialog(Activity activity) {
		super(activity);

		ListView list = (ListView) getLayoutInflater().inflate(R.layout.wedmer_widget_filter_list,
                getFilterViewParent(), false);

		adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(handler);

		setFilterView(list);
	}

	public void setFieldValue(String name) {
		fieldValue = name;
	}

	public void setFieldTitle(String name) {
		fieldTitle = name;
	}

	public DPObject[] getItems() {
		return items;
	}

	public void setItems(DPObject[] items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public DPObject getSelectedItem() {
		return selectedItem;
	}

	private void setSelectedItem(DPObject selectedItem) {
		this.selectedItem = selectedItem;
		adapter.notifyDataSetChanged();
	}

	public void setSelectedItem(String value) {
		if (items != null) {
			for (int i = 0; i < items.length; ++i) {
				if (value.equals(items[i].getString(fieldValue))) {
					handler.onItemClick(null, null, i, 0);
					return;
				}
			}
		}
	}

	public String getSelectedTitle() {
		return selectedItem == null ? "" : selectedItem.getString(fieldTitle);
	}

	public String getSelectedValue() {
		return selectedItem == null ? "" : selectedItem.getString(fieldValue);
	}

	Adapter adapter;
	private final android.widget.AdapterView.OnItemClickListener handler = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				DPObject obj = adapter.getItem(position);
				setSelectedItem(obj);
				listener.onFilter(ListFilterDialog.this, obj);
			}
		}
	};

	@Override
	public void cancel() {
		super.cancel();
		if (filterBar != null) {
			filterBar.dismiss();
		}
	}

	private class Adapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LinearLayout convertView;

			if (view == null) {
				convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.wedmer_widget_filter_list_item, parent,
						false);
			} else {
				convertView = (LinearLayout) view;
			}

			TextView titleView = (TextView) convertView.findViewById(android.R.id.title);
			ImageView iconView = (ImageView) convertView.findViewById(android.R.id.icon);

			DPObject item = getItem(position);
			titleView.setText(item.getString(fieldTitle));

			String selectValue = selectedItem == null ? "" : selectedItem.getString(fieldValue);
			String itemValue = item.getString(fieldValue);

			if (itemValue.equals(selectValue)) {
				titleView.setTextColor(0xfffe87a4);
				iconView.setVisibility(View.VISIBLE);
			} else {
				titleView.setTextColor(0xff222222);
				iconView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
