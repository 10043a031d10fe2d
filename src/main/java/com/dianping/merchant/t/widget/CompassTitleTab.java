/*
 * Keeps a list of TextView tabs inside a horizontal row where each tab has weight 1 and so takes
 * an equal share of the width. Each tab is tagged with its index in that list. setCurrentIndex
 * recolours every tab and sets its selected state; addTab and onClick both go through it, so
 * currentIndex and the colours stay in step. Only onClick calls the listener, after the tapped tab
 * is already drawn as selected.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs. The selected tab is highlighted; tapping another tab selects it
 * and tells the OnTabClickListener the new and the previous index.
 */
public class CompassTitleTab extends LinearLayout implements View.OnClickListener {

    public interface OnTabClickListener {
        void onTabClick(CompassTitleTab titleTab, View view, int currentTabIndex, int lastTabIndex);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#ff6633");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private final List<TextView> tabs = new ArrayList<TextView>();
    /**
     * Stays -1 until the first tab is added, which selects tab 0.
     */
    private int currentIndex = -1;
    private OnTabClickListener listener;

    public CompassTitleTab(Context context) {
        this(context, null);
    }

    public CompassTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, pad, 0, pad);
        // The tag is the tab's position in tabs and is read back in onClick; no method here
        // removes tabs, so the tag stays valid.
        tab.setTag(tabs.size());
        tab.setOnClickListener(this);
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Reapplying the current index gives the new tab the normal colour, e.g. after the second
        // tab is added, index 0 stays selected and index 1 is drawn as normal.
        if (currentIndex < 0) {
            setCurrentIndex(0);
        } else {
            setCurrentIndex(currentIndex);
        }
    }

    public void setOnTabChangeListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored, so a call before any tab exists leaves currentIndex at
        // -1.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
            tabs.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Tapping the tab that is already selected changes nothing and does not call the listener.
        if (index == currentIndex) {
            return;
        }
        int last = currentIndex;
        setCurrentIndex(index);
        if (listener != null) {
            listener.onTabClick(this, v, index, last);
        }
    }
}
