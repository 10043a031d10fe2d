/*
 * Adapts PMTabView to AbstractTabInterface by mapping display indexes, meaning positions in the
 * visible tab list, to underlying tab indexes. setTabs stores the mapping and updates visibility,
 * setSelected translates a display index into a tab index, and click callbacks translate back with
 * getDisplayIndex.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.AbstractTabInterface;

import java.util.ArrayList;
import java.util.List;

public class PMTabModuleView extends PMTabView implements AbstractTabInterface {

    private OnTabClickedListener onTabClickedListener;
    private List<Integer> mDisplayIndexList;

    public PMTabModuleView(Context context) {
        this(context, null);
    }

    public PMTabModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabs(String[] tabKeys) {

        List<Integer> displayIndexList = new ArrayList<>();
        if (tabKeys != null && tabKeys.length != 0) {
            for (String tabIndex : tabKeys) {
                // Each key must parse as an integer, otherwise parseInt throws. For example, keys
                // {"0","2","3"} make display index 1 select tab 2.
                displayIndexList.add(Integer.parseInt(tabIndex));
            }
        }
        mDisplayIndexList = displayIndexList;
        setTabItemsVisibility(displayIndexList);
    }

    @Override
    public void setSelected(int displayIndex) {
        if(mDisplayIndexList!=null) {
            // displayIndex must be within the list size, since get() is called without a range
            // check.
            tabView.setSelectedIndex(mDisplayIndexList.get(displayIndex));
        }
    }

    public int getDisplayIndex(int index) {
        // Returns -1 before setTabs has run or for a hidden tab; with keys {"0","2","3"}, tab 3
        // maps to 2 and tab 1 maps to -1.
        return mDisplayIndexList == null ? -1 : mDisplayIndexList.indexOf(index);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setOnTabClickedListener(final OnTabClickedListener onTabClickedListener) {
        this.onTabClickedListener = onTabClickedListener;

        // Replaces the outer click listener of PMTabView, which that class calls last, after its
        // own click handling.
        setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int index, View v) {

                if(onTabClickedListener != null) {
                    onTabClickedListener.onTabClicked(getDisplayIndex(index), v);
                }
            }
        });
    }
}
