/*
 * Base list adapter whose rows all come from one item layout: each row's holder is obtained from
 * CommonViewHolder, and a subclass's convert fills it from the item at that position. Paging is
 * passed straight to the TuanCommonDataLoader given at construction, so that loader owns fetching
 * while the adapter only binds rows.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;
import com.dianping.widget.view.BaseDPAdapter;

public abstract class CommonAdapter extends BaseDPAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected int mItemLayoutId;
	protected TuanCommonDataLoader mCommonDataLoader;

	public CommonAdapter(Context context, int itemLayoutId,
			TuanCommonDataLoader commonDataLoader) {
		this.mContext = context;
		this.mItemLayoutId = itemLayoutId;
		this.mCommonDataLoader = commonDataLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Subclasses bind one item to the row's views here; item is whatever getItem returns for the
	 * position.
	 */
	protected abstract void convert(CommonViewHolder helper, Object item);

	@Override
	public View getDPItemView(int position, View convertView, ViewGroup parent) {
		final CommonViewHolder helper = CommonViewHolder.getViewHolder(mContext,
				convertView, parent, mItemLayoutId, position);
		convert(helper, this.getItem(position));
		return helper.getConvertView();
	}

	@Override
	public void loadNextData(int nextStartIndex) {
		mCommonDataLoader.loadNextData(nextStartIndex);
	}
}
