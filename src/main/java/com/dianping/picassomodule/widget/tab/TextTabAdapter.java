/*
 * Builds a row of centred text tabs from a list of strings and tracks which tab is selected. Each
 * getView call creates a TextView, gives it an equal share of the container width and appends it
 * to the tabs list. List position is treated as the tab index, so getView is expected to run once
 * per index in ascending order. Clicking a tab selects it, and the selected state drives its
 * colour selector. The colour, text size and tab size setters store the new values and apply them
 * to every tab already built.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextTabAdapter extends BaseTabAdapter<String> {
    private static final String DEFAULT_NORMAL_COLOR = "#333333";
    private static final String DEFAULT_SELECTED_COLOR_DP = "#FF6633";
    private static final String DEFAULT_SELECTED_COLOR_MT = "#06C1AE";
    private static final int DEFAULT_TEXT_SIZE = 14;

    private int gap;
    private int paddingLeft;
    private int paddingRight;
    private String normalColor;
    private String selectedColor;
    private int textSize;
    private Context context;
    /**
     * True while tabs use the equal-share width; an explicit width in setTabSize clears it, which
     * stops setVisibleTabs from resizing.
     */
    private boolean isAverage = true;
    /**
     * Every TextView made by getView, in creation order; list position serves as the tab index.
     */
    private List<TextView> tabs = new ArrayList<>();

    public TextTabAdapter(Context context, List<String> data, int gap, int paddingLeft, int paddingRight) {
        super(data);
        this.context = context;
        this.gap = gap;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        init();
    }

    private void init() {
        normalColor = DEFAULT_NORMAL_COLOR;
        selectedColor = getDefaultSelectedColor();
        textSize = DEFAULT_TEXT_SIZE;
    }

    @Override
    public View getView(int index) {
        TextView titleTx = new TextView(context);
        titleTx.setTextColor(makeSelector(normalColor, selectedColor));
        titleTx.setText(data.get(index));
        titleTx.setGravity(Gravity.CENTER);
        titleTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int tabHeight = ViewUtils.dip2px(context, 45);
        // Width left after gaps and side padding, split evenly: container 1080, 4 tabs, gap 10,
        // padding 20 each gives (1080 - 30 - 40) / 4 = 252, and integer division drops any
        // remainder. A count of 0 throws ArithmeticException.
        int tabWidth = (PMViewUtils.getContainerWidth(context) - (getCount() - 1) * gap - paddingRight - paddingLeft) / getCount();
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, tabHeight);
        titleTx.setLayoutParams(lp);
        tabs.add(titleTx);
        // The index tag tells the click listener which tab was tapped.
        titleTx.setTag(index);
        titleTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex((Integer) v.getTag());
            }
        });
        return titleTx;
    }

    @Override
    public void setSelectedIndex(int index) {
        // The range is checked against tabs built so far, not against the data size.
        if (index < 0 || index >= tabs.size()) {
            throw new IllegalArgumentException("index out of range");
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (i == index) {
                tabs.get(i).setSelected(true);
            } else {
                tabs.get(i).setSelected(false);
            }
        }
    }

    public void setColor(String normalColor, String selectedColor) {
        // Null or empty colour strings fall back to the defaults.
        if (TextUtils.isEmpty(normalColor)) {
            normalColor = DEFAULT_NORMAL_COLOR;
        }

        if (TextUtils.isEmpty(selectedColor)) {
            selectedColor = getDefaultSelectedColor();
        }

        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        for (TextView textView : tabs) {
            textView.setTextColor(makeSelector(normalColor, selectedColor));
        }
    }

    public void setTextSize(int textSize) {
        // Zero restores the default size of 14.
        if (textSize == 0) {
            textSize = DEFAULT_TEXT_SIZE;
        }

        this.textSize = textSize;
        for (TextView textView : tabs) {
            // The unitless overload uses sp, the same unit as getView.
            textView.setTextSize(textSize);
        }
    }

    public void setTabSize(int tabWidth, int tabHeight) {
        // A width of 0 means equal share and turns averaging back on; any other width is used as
        // given.
        if (tabWidth == 0) {
            isAverage = true;
            tabWidth = (PMViewUtils.getContainerWidth(context) - (getCount() - 1) * gap - paddingLeft - paddingRight) / getCount();
        } else {
            isAverage = false;
        }

        if (tabHeight == 0) {
            // A height of 0 falls back to 45 dp, as in getView.
            tabHeight = ViewUtils.dip2px(context, 45);
        }

        for (TextView textView : tabs) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, tabHeight);
            textView.setLayoutParams(lp);
        }
    }

    public void setVisibleTabs(List<Integer> displayIndexList) {
        if (isAverage) {
            // Splits the width over only the visible tabs: with the numbers above, 2 of 4 tabs
            // gives (1080 - 10 - 40) / 2 = 515. Only the listed tabs get the new width, written
            // into their existing layout params. An empty list throws ArithmeticException.
            int tabWidth = (PMViewUtils.getContainerWidth(context) - (displayIndexList.size() - 1) * gap - paddingLeft - paddingRight) / displayIndexList.size();
            for (int i : displayIndexList) {
                tabs.get(i).getLayoutParams().width = tabWidth;
            }
        }
    }

    private String getDefaultSelectedColor() {
        return PMUtils.isDP() ? DEFAULT_SELECTED_COLOR_DP : DEFAULT_SELECTED_COLOR_MT;
    }

    private static ColorStateList makeSelector(String normalColor, String selectedColor) {
        // Selected and pressed states both use the selected colour. The empty state set comes last
        // as the fallback, because ColorStateList matches the first state set that fits.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{PMUtils.parseColor(selectedColor),
                        PMUtils.parseColor(selectedColor),
                        PMUtils.parseColor(normalColor)});
    }
}
