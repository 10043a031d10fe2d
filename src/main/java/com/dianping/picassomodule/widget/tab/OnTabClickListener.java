package com.dianping.picassomodule.widget.tab;

import android.view.View;

/**
 * Told which tab of a tab view was tapped.
 */
public interface OnTabClickListener {

    void onTabClick(int index, View view);
}
