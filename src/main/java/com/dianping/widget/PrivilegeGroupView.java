/*
 * Lists the functions of one named group as rows with a switch indicator. It tracks the
 * switched-on functions in privilegeList and can return their FunctionIds as a comma-separated
 * string. Initial on/off state comes either from a supplied list of default ids or from each
 * item's HasFunction flag. getView fills that initial state as rows are rendered, and clicks
 * toggle entries and set isChanged.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeGroupView extends LinearLayout {
	String groupName;
	TableView privilegeTable;
	TextView nameView;
	PrivilegeAdapter adapter;
	/**
	 * Holds FunctionIds as strings; when null, the HasFunction flags decide the initial state
	 * instead.
	 */
	ArrayList<String> defaultPrivileges;
	/**
	 * Rebuilt as rows render, so it only reflects items whose rows getView has produced since the
	 * last setData.
	 */
	ArrayList<DPObject> privilegeList = new ArrayList<DPObject>();
	boolean isChanged;

	public PrivilegeGroupView(Context context) {
		super(context);
		init(context);
		
	}

	public PrivilegeGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		inflate(context, R.layout.privilege_group, this);
		initView();
	}

	private void initView() {
		nameView = (TextView) findViewById(R.id.group_name);
		privilegeTable = (TableView) findViewById(R.id.privilege_table);
	}

	public void setGroupName(String name) {
		this.groupName = name;
		nameView.setText(name);
	}

	public void setData(DPObject[] functions) {
		setData(functions, null, false);
	}
	
	public void setData(DPObject[] functions, String defaultFunctionIds) {
		setData(functions, defaultFunctionIds, true);
	}

	private void setData(DPObject[] functions, String defaultFunctionIds, boolean hasDefault) {
		// The adapter is created once and reused on later setData calls.
		if (adapter == null) {
			adapter = this.new PrivilegeAdapter();
			this.privilegeTable.setAdapter(adapter);
		}
		if (hasDefault) {
			// Only the two-argument overload resets the defaults; the one-argument overload keeps
			// whatever defaultPrivileges an earlier call left, possibly null.
			defaultPrivileges = new ArrayList<String>();
		}
		if (!TextUtils.isEmpty(defaultFunctionIds)) {
			defaultPrivileges.addAll(CollectionUtils.toArrayList(defaultFunctionIds, ","));
		}
		// This also clears privilegeList before the rows are redrawn.
		adapter.setData(functions);
	}

	//返回可用的功能列表
	public List<DPObject> getPrivilegeList() {
		return privilegeList;
	}
	
	public boolean isChanged() {
		return isChanged;
	}
	
	public String groupName() {
		return groupName;
	}

	//返回可用的功能Id列表，用‘,’分隔
	public String getPrivileges() {
		StringBuffer buf = new StringBuffer();
		for (DPObject dpo : privilegeList) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			// For selected FunctionIds 3 and 7 this gives "3,7"; with nothing selected it gives an
			// empty string.
			buf.append(dpo.getInt("FunctionId"));
		}
		return buf.toString();
	}

	class PrivilegeAdapter extends BasicAdapter {

		private DPObject[] data;

		public void setData(DPObject[] data) {
			this.data = data;
			privilegeList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.length : 0;
		}

		@Override
		public DPObject getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getInt("FunctionId");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DPObject dpObj = getItem(position);
			// Converted to a string because defaultPrivileges holds string ids.
			String funcitonId = ""+dpObj.getInt("FunctionId");
			if (defaultPrivileges != null) {
				if (defaultPrivileges.contains(funcitonId)) {
					privilegeList.add(dpObj);
				} else {
					privilegeList.remove(dpObj);
				}
			} else {
				if (dpObj.getBoolean("HasFunction")) {
					privilegeList.add(dpObj);
				} else {
					privilegeList.remove(dpObj);
				}
			}
			final BasicSingleItem itemView = (BasicSingleItem) LayoutInflater
					.from(parent.getContext()).inflate(
							R.layout.common_basic_single_item, parent, false);
			itemView.setTitle(dpObj.getString("FunctionName"));
			itemView.setIndicator(R.drawable.switch_bg);
			itemView.setIndicatorSelected(privilegeList
					.contains(dpObj));
			// The tag carries the item, so the shared click handler can find it without the row
			// position.
			itemView.getIndicator().setTag(dpObj);
			itemView.getIndicator().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DPObject dpFunction = (DPObject) v.getTag();
					boolean hasFunction = privilegeList.contains(dpFunction);
					if (hasFunction) {
						privilegeList.remove(dpFunction);
					} else {
						privilegeList.add(dpFunction);
					}
					isChanged = true;
					// The indicator's selected state mirrors the new membership, so a tap flips
					// both together.
					v.setSelected(!hasFunction);
				}
			});
			return itemView;
		}

	}
}
