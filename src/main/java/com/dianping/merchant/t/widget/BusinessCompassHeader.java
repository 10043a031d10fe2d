package com.dianping.merchant.t.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * List header of the business compass page: the tabs that switch the list between deals (index
 * 0) and shops (index 1).
 */
public class BusinessCompassHeader extends LinearLayout {
    private final CompassTitleTab titleTab;

    public BusinessCompassHeader(Context context) {
        this(context, null);
    }

    public BusinessCompassHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleTab = new CompassTitleTab(context);
        titleTab.addTab("团单");
        titleTab.addTab("门店");
        addView(titleTab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleTabIndex(int index) {
        titleTab.setCurrentIndex(index);
    }

    public void setCommentbOnTabChangeListener(CompassTitleTab.OnTabClickListener listener) {
        titleTab.setOnTabChangeListener(listener);
    }

    /** Redraws the header after a pull to refresh; the tab choice is kept. */
    public void refresh() {
        titleTab.setCurrentIndex(titleTab.getCurrentIndex());
        invalidate();
    }
}
