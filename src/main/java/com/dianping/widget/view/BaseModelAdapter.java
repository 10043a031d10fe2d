/*
 * Generic form of the same paged list, holding MODEL rows plus one status row chosen from isEnd,
 * errorMsg and the row count. Callers pass page data and paging values straight to appendList.
 * Drawing the loading row calls loadNextData with nextStartIndex, and the subclass feeds the
 * result back through appendList. The shorter appendList and appendArray treat their data as the
 * final page.
 */
package com.dianping.widget.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseModelAdapter<MODEL> extends BasicAdapter {
	private boolean isSinglePage;
	protected String emptyMsg;
	protected boolean isEnd;
	protected String errorMsg;
	protected int startIndex;
	protected int nextStartIndex;
	protected boolean isPullToRefresh = false;
	private ArrayList<MODEL> dpList;

	public BaseModelAdapter(boolean isSinglePage) {
		this.isSinglePage = isSinglePage;
		dpList = new ArrayList<MODEL>();
	}

	public BaseModelAdapter() {
		this(false);
	}

	@Override
	public int getCount() {
		// When paging has ended without error, only the rows are shown, or one empty row for an
		// empty list; otherwise one footer row follows the data.
		if (isEnd && TextUtils.isEmpty(errorMsg)) {
			return dpList.size() == 0 ? 1 : dpList.size();
		}
		return dpList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < dpList.size())
			return dpList.get(position);
		if (isEnd && dpList.size() == 0) {
			return EMPTY;
		} else if (!TextUtils.isEmpty(errorMsg)) {
			return ERROR;
		} else {
			return LOADING;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the rows; a pending refresh clears them when the next non-null list arrives.
	 */
	public void reset(boolean isPullToRefresh) {
		this.isPullToRefresh = isPullToRefresh;
		isEnd = false;
		errorMsg = null;
		startIndex = 0;
		nextStartIndex = 0;
		emptyMsg = null;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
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
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item == ERROR) {
			return getFailedView(errorMsg, new LoadingErrorView.LoadRetry() {
				@Override
				public void loadRetry(View v) {
					errorMsg = null;
					notifyDataSetChanged();
				}
			}, parent, convertView);
		}
		if (item == LOADING) {
			// Called on every bind of the loading row.
			loadNextData(nextStartIndex);
			return getLoadingView(parent, convertView);
		}
		if (item == EMPTY) {
			return getEmptyView(emptyMessage(), "暂无相关数据", parent, convertView);
		}
		// A null element stored in the list gets no view here.
		if(item != null){
			return getItemView(position, convertView, parent);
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
	 * @param dpResultList
	 *            一页数据
	 * @param errorMsg
	 *            错误消息
	 * @param isEnd
	 *            是否结束
	 * @param startIndex
	 * @param nextStartIndex
	 * @param emptyMsg
	 */
	public void appendList(List<MODEL> dpResultList, String errorMsg,
			boolean isEnd, int startIndex, int nextStartIndex, String emptyMsg) {
		if (dpResultList != null) {
			// A null list leaves the rows untouched, but the paging values and errorMsg below are
			// still applied.
			if (isPullToRefresh) {
				isPullToRefresh = false;
				dpList.clear();
			}
			dpList.addAll(dpResultList);
		}
		this.isEnd = isEnd;
		this.startIndex = startIndex;
		this.nextStartIndex = nextStartIndex;
		this.emptyMsg = emptyMsg;
		this.errorMsg = errorMsg;
		// 如果是单页模式，不允许下一页了
		if (isSinglePage)
			this.isEnd = true;
		notifyDataSetChanged();
	}
	
	public void appendList(List<MODEL> dpResultList, String errorMsg){
		// Always marks the list as ended at index 0, so no loading row or further request follows.
		appendList(dpResultList, errorMsg, true, 0, 0, null);
	}
	
	public void appendArray(MODEL[] dpResultList, String errorMsg){
		// A null array is ignored entirely, including its errorMsg.
		if (dpResultList != null) {
			appendList(new ArrayList<MODEL>(Arrays.asList(dpResultList)), errorMsg, true, 0, 0, null);
		}
	}

	public void clearData() {
		if (dpList != null) {
			this.dpList.clear();
			notifyDataSetChanged();
		}
	}
	
	public void reset() {
		// Rows are cleared now; reset(true) then clears the paging state.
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
	 * 获取一个MODEL的view
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            复用view
	 * @param parent
	 *            父类
	 * @return MODEL对应的view
	 */
	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

}
