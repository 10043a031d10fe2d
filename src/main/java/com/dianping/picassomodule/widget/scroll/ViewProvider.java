package com.dianping.picassomodule.widget.scroll;

import android.view.View;

/**
 * The item views of a pager view.
 */
public interface ViewProvider {

    int getCount();

    View getView(int position);
}
