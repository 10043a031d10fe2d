package com.dianping.picassomodule.widget.scroll;

import android.view.View;

/**
 * Told which item of a scroll or pager view was tapped.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int index);
}
