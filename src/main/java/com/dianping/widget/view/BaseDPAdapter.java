/*
 * Drives a paged list of DPObject rows followed by one status row. Pages arrive through
 * appendList, which appends their array and copies the paging fields (IsEnd, NextStartIndex and
 * others) into adapter state. getCount and getItem then read isEnd, errorMsg and the list size to
 * decide whether the last row is the loading, error or empty marker. Drawing the loading row calls
 * the subclass's loadNextData with nextStartIndex, and the subclass answers by calling appendList
 * again. State can be saved to and restored from a Bundle.
 */
package com.dianping.widget.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.utils.DSUtils;
import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 翻页后台的Adapter
 */
public abstract class BaseDPAdapter extends BasicAdapter {
	/**
	 * When true, every appendList forces isEnd, so no loading row or further request appears. It
	 * is set in the constructor, or turned on when a page lacks an IsEnd field, and is never
	 * turned off here.
	 */
	private boolean isSinglePage;
	protected String emptyMsg;
	protected boolean isEnd;
	protected String errorMsg;
	protected int startIndex;
	protected int nextStartIndex;
	protected int recordCount;
	protected String queryId;
	/**
	 * Set by reset. The next appendList that carries a non-null array clears the old rows first
	 * and then drops this flag, so a refresh replaces the list instead of growing it.
	 */
	protected boolean isPullToRefresh = false;
	private ArrayList<DPObject> dpList;

	public BaseDPAdapter(boolean isSinglePage) {
		this.isSinglePage = isSinglePage;
		dpList = new ArrayList<DPObject>();
	}

	public BaseDPAdapter() {
		this(false);
	}

	@Override
	public int getCount() {
		// Once paging has ended without error, no footer is needed, except that an empty list
		// still shows one empty row. Otherwise one extra row holds loading or error; for example,
		// 5 rows not yet ended gives a count of 6.
		if (isEnd && TextUtils.isEmpty(errorMsg)) {
			return dpList.size() == 0 ? 1 : dpList.size();
		}
		return dpList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < dpList.size())
			return dpList.get(position);
		// Positions past the data map to the footer: empty when ended with no rows, else error if
		// a message is set, else loading. Because the empty check runs first, an ended empty list
		// that also has an error shows the empty row.
		if (isEnd && dpList.size() == 0) {
			return EMPTY;
		} else if (!TextUtils.isEmpty(errorMsg)) {
			return ERROR;
		} else {
			return LOADING;
		}
	}

	/**
	 * 获取DPObject对象的位置
	 * 
	 * @param dpObject
	 *            要找的对象
	 * @return 如果找到返回位置，否则返回-1
	 */
	public int getPosition(DPObject dpObject) {
		if (dpObject == null) {
			return -1;
		}
		int pos = 0;
		for (DPObject getdp : dpList) {
			// Rows match on their integer ID field rather than on object identity, and the first
			// match wins.
			if (getdp.getInt("ID") == dpObject.getInt("ID")) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	public int getDPCount() {
		return dpList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears paging and error state but keeps the rows; with isPullToRefresh true they are
	 * replaced when the next page arrives. Since isEnd becomes false, the footer turns to loading,
	 * and drawing it requests index 0.
	 */
	public void reset(boolean isPullToRefresh) {
		this.isPullToRefresh = isPullToRefresh;
		isEnd = false;
		errorMsg = null;
		startIndex = 0;
		nextStartIndex = 0;
		queryId = null;
		recordCount = 0;
		emptyMsg = null;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Type numbers must stay below the 4 returned by getViewTypeCount; all data rows share
		// type 3.
		Object obj = getItem(position);
		if (obj == ERROR) {
			return 0;
		}
		if (obj == LOADING) {
			return 1;
		}
		if (obj == EMPTY) {
			return 2;
		}
		return 3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object item = getItem(position);
		// Only data rows are clickable; the status footer is not.
		if (!DSUtils.isDPObjectof(item)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (DSUtils.isDPObjectof(item)) {
			return getDPItemView(position, convertView, parent);
		}
		if (item == ERROR) {
			// Retry only clears errorMsg and refreshes. The footer then becomes the loading row,
			// and drawing it calls loadNextData again.
			return getFailedView(errorMsg, new LoadingErrorView.LoadRetry() {
				@Override
				public void loadRetry(View v) {
					errorMsg = null;
					notifyDataSetChanged();
				}
			}, parent, convertView);
		}
		if (item == LOADING) {
			// Called on every bind of the loading row, not once per page.
			loadNextData(nextStartIndex);
			return getLoadingView(parent, convertView);
		}
		if (item == EMPTY) {
			return getEmptyView(emptyMessage(), "暂无相关数据", parent, convertView);
		}
		return null;
	}

	/**
	 * 展示的emptymsg 内容
	 * 
	 * @return
	 */
	protected String emptyMessage() {
		return emptyMsg;
	}

	/**
	 * 添加数据，用于填充一页数据
	 * 
	 * @param list
	 *            该数据对象包括， DPOBject arry []，以及 IsEnd 是否结束, StartIndex ，
	 *            NextStartIndex ， RecordCount 等等
	 * @param arrKey
	 *            DPOObject 显示的Key，如果为空，那么默认为"List"
	 * @param errorMsg
	 *            错误消息
	 */
	public void appendList(DPObject list, String arrKey, String errorMsg) {
		// A missing key defaults to List.
		if (TextUtils.isEmpty(arrKey)) {
			arrKey = "List";
		}
		if (DSUtils.isDPObjectof(list)) {
			if (list.getArray(arrKey) != null) {
				// Old rows are dropped only when a refresh is pending and the new page has an
				// array, so a page without one keeps them.
				if (isPullToRefresh) {
					isPullToRefresh = false;
					dpList.clear();
				}
				dpList.addAll(Arrays.asList(list.getArray(arrKey)));
			}
			// Paging fields are overwritten from every page object that passes the check, even one
			// without an array.
			isEnd = list.getBoolean("IsEnd");
			recordCount = list.getInt("RecordCount");
			startIndex = list.getInt("StartIndex");
			nextStartIndex = list.getInt("NextStartIndex");
			emptyMsg = list.getString("EmptyMsg");
			queryId = list.getString("QueryID");
			// A page without an IsEnd field switches the adapter into single-page mode for good.
			if (!list.contains("IsEnd")) {
				this.isSinglePage = true;
			}
		}
		// Assigned even when list fails the check, so passing a null errorMsg clears an earlier
		// error.
		this.errorMsg = errorMsg;
		// 如果是单页模式，不允许下一页了
		if (isSinglePage)
			isEnd = true;
		notifyDataSetChanged();
	}

	/**
	 * 添加数据，用于填充一页数据
	 * 
	 * @param list
	 *            该数据对象包括， DPOBject arry []，以及 IsEnd 是否结束, StartIndex ，
	 *            NextStartIndex ， RecordCount 等等
	 * @param errorMsg
	 *            错误消息
	 */
	public void appendList(DPObject list, String errorMsg) {
		appendList(list, null, errorMsg);
	}

	/**
	 * 添加一个DPObject
	 * 
	 * @param dpObject
	 */
	public void appendDPObject(DPObject dpObject) {
		// The appendDPObject variants add rows without touching paging or error state.
		if (DSUtils.isDPObjectof(dpObject)) {
			dpList.add(dpObject);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一组DPObject
	 * 
	 * @param dpObjects
	 */
	public void appendDPObject(DPObject[] dpObjects) {
		if (dpObjects != null) {
			dpList.addAll(Arrays.asList(dpObjects));
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一组DPObject
	 * 
	 * @param dpObjects
	 */
	public void appendDPObject(List<DPObject> dpObjects) {
		if (dpObjects != null) {
			dpList.addAll(dpObjects);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一组DPObject
	 * 
	 * @param dpObjects
	 */
	public void appendDPObject(List<DPObject> dpObjects, boolean isEnd) {
		if (dpObjects != null) {
			// Only this variant also sets isEnd.
			this.isEnd = isEnd;
			dpList.addAll(dpObjects);
			notifyDataSetChanged();
		}
	}

	public void remove(Object obj) {
		if (dpList.remove(obj)) {
			notifyDataSetChanged();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onRestoreInstanceState; isSinglePage is not saved.
		outState.putString("BaseDPAdapter_emptymsg", emptyMsg);
		outState.putInt("BaseDPAdapter_startindex", startIndex);
		outState.putInt("BaseDPAdapter_nextstartindex", nextStartIndex);
		outState.putInt("BaseDPAdapter_recordcount", recordCount);
		outState.putString("BaseDPAdapter_queryid", queryId);
		outState.putString("BaseDPAdapter_errormsg", errorMsg);
		outState.putBoolean("BaseDPAdapter_isend", isEnd);
		outState.putParcelableArrayList("BaseDPAdapter_dplist", dpList);
		outState.putBoolean("BaseDPAdapter_ispulltorefresh", isPullToRefresh);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		emptyMsg = savedInstanceState.getString("BaseDPAdapter_emptymsg");
		startIndex = savedInstanceState.getInt("BaseDPAdapter_startindex");
		nextStartIndex = savedInstanceState
				.getInt("BaseDPAdapter_nextstartindex");
		recordCount = savedInstanceState.getInt("BaseDPAdapter_recordcount");
		queryId = savedInstanceState.getString("BaseDPAdapter_queryid");
		errorMsg = savedInstanceState.getString("BaseDPAdapter_errormsg");
		isEnd = savedInstanceState.getBoolean("BaseDPAdapter_isend");
		// Replaces the list object with the restored one rather than copying into it.
		dpList = savedInstanceState.getParcelableArrayList("BaseDPAdapter_dplist");
		isPullToRefresh = savedInstanceState
				.getBoolean("BaseDPAdapter_ispulltorefresh");
	}

	public int getNextStartIndex() {
		return nextStartIndex;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void clearData() {
		if (dpList != null) {
			this.dpList.clear();
			notifyDataSetChanged();
		}
	}
	
	public void reset() {
		// Unlike reset(boolean), this clears the rows at once.
		dpList.clear();
		reset(true);
	}

	/**
	 * 加载下一页数据
	 * 
	 * @param startIndex
	 */
	public abstract void loadNextData(int startIndex);

	/**
	 * 获取一个DPObject的view
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            复用view
	 * @param parent
	 *            父类
	 * @return DPObject对应的view
	 */
	public abstract View getDPItemView(int position, View convertView,
			ViewGroup parent);

}
