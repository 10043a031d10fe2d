package com.dianping.wedmer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The filter bar of the order and paid-order lists: the older build's bar, which can also show
 * every item unselected again.
 */
public class FilterBar extends com.dianping.merchant.wed.common.widget.filter.FilterBar {

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterBar(Context context) {
		this(context, null);
	}

	/**
	 * Shows every item unselected again.
	 */
	public void restoreFilterBarColor() {
		dismiss();
	}
}
