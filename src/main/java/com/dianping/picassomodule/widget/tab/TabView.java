/*
 * Builds a row of tabs from a BaseTabAdapter in a horizontal LinearLayout inside a
 * HorizontalScrollView. The slide bar is a separate view at the bottom of this FrameLayout,
 * outside the scrolling row. setSelectedIndex is the centre of the flow: tab taps and setAdapter
 * call it, it tells the adapter, and a posted task sizes and places the bar, scrolls the tab
 * toward the middle and reports its exposure. Text colour, text size and tab size are kept in
 * fields so that setTabTitles and later setAdapter calls reuse them.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dianping.picassomodule.utils.PMUtils;

import java.util.HashSet;
import java.util.List;

/**
 * A scrollable row of tabs with a slide bar under the selected one. Tabs come from an adapter or
 * from titles (shown by a TextTabAdapter); a tap selects the tab and is reported.
 */
public class TabView extends FrameLayout {

    public interface OnScrollItemExposeListener {
        void onItemChanged(int position);
    }

    public interface OnFirstScreenItemExposeListener {
        void onItemChanged(int position);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    private final View slideBar;
    private BaseTabAdapter adapter;
    private OnTabClickListener onTabClickListener;
    private OnScrollItemExposeListener scrollItemExposeListener;
    private OnFirstScreenItemExposeListener firstScreenItemExposeListener;
    /**
     * Indices already reported to either exposure listener, so a tab reported by one listener is
     * not reported by the other. Only resetExposedSet clears it, not setAdapter.
     */
    private final HashSet<Integer> exposed = new HashSet<>();
    /**
     * Kept across setAdapter calls, so a new set of tabs opens on the same index when it still
     * exists.
     */
    private int selectedIndex;
    /**
     * While true, the bar takes the selected tab's width. setSlideBarStyle with a positive width
     * turns it off.
     */
    private boolean slideBarAutoWidth = true;
    private int tabWidth;
    private int tabHeight;
    private String textColor;
    private String selectedTextColor;
    private int textSize;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slideBar = new View(context);
        slideBar.setBackgroundColor(Color.parseColor("#FF6633"));
        // The height stays 0 until setSlideBarStyle sets it, and the width stays 0 until a
        // selection or a style sets it.
        addView(slideBar, new LayoutParams(0, 0, Gravity.BOTTOM));
    }

    public void setAdapter(BaseTabAdapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Tabs from the adapter, gap px apart. */
    public void setAdapter(BaseTabAdapter adapter, int gap) {
        this.adapter = adapter;
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            final View tab = adapter.getView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(index, v);
                    }
                }
            });
            // Sizes set through setTabSize apply only when positive; otherwise the tab wraps its
            // content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    tabWidth > 0 ? tabWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                    tabHeight > 0 ? tabHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = i == 0 ? 0 : gap;
            container.addView(tab, lp);
            // The first-screen listener must be set before setAdapter, because the check is posted
            // only if it exists at this point.
            if (firstScreenItemExposeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout. It skips tabs that a later setAdapter has removed,
                        // and treats a tab as on the first screen when its left edge lies before
                        // the viewport's right edge.
                        if (firstScreenItemExposeListener != null && tab.getParent() == container
                                && tab.getLeft() - scrollView.getScrollX() < scrollView.getWidth() && exposed.add(index)) {
                            firstScreenItemExposeListener.onItemChanged(index);
                        }
                    }
                });
            }
        }
        // Keeps the previous selection when it is still in range, otherwise selects the first tab.
        setSelectedIndex(selectedIndex < adapter.getCount() ? selectedIndex : 0);
    }

    /** Tabs from titles, gap px apart, in the text colours and size set. */
    public void setTabTitles(List<String> titles, int gap) {
        TextTabAdapter textAdapter = new TextTabAdapter(getContext(), titles, gap, 0, 0);
        textAdapter.setColor(textColor, selectedTextColor);
        textAdapter.setTextSize(textSize);
        setAdapter(textAdapter, gap);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setOnScrollItemChangedListener(OnScrollItemExposeListener listener) {
        this.scrollItemExposeListener = listener;
    }

    public void setFirstScreenItemExposeListener(OnFirstScreenItemExposeListener listener) {
        this.firstScreenItemExposeListener = listener;
    }

    /** Exposure is reported again for every tab. */
    public void resetExposedSet() {
        exposed.clear();
    }

    /** Selects the tab at index, now or when the tabs are made. */
    public void setInitialSelectedIndex(int index) {
        // Stored even when there is no adapter yet, since setSelectedIndex then returns early, and
        // setAdapter picks it up later.
        this.selectedIndex = index;
        setSelectedIndex(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // An index out of range, or a missing adapter, leaves the current selection unchanged.
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        adapter.setSelectedIndex(index);
        final View tab = container.getChildAt(index);
        if (tab != null) {
            // Posted because tab widths and positions are known only after layout.
            post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams lp = (LayoutParams) slideBar.getLayoutParams();
                    if (slideBarAutoWidth) {
                        lp.width = tab.getWidth();
                    }
                    // Scrolls so the tab is centred, clamped between 0 and the maximum scroll. For
                    // example, tab left 500 and width 100 in a 400-wide view with a 1200-wide row
                    // give 500 - 150 = 350, within 0 to 800.
                    int target = Math.min(Math.max(0, container.getWidth() - scrollView.getWidth()),
                            Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2));
                    // The bar lives outside the scrolling row, so it is placed against the target
                    // scroll: 500 + 0 - 350 = 150, the tab's centred spot once smoothScrollTo
                    // finishes.
                    lp.leftMargin = tab.getLeft() + (tab.getWidth() - lp.width) / 2 - target;
                    slideBar.setLayoutParams(lp);
                    scrollView.smoothScrollTo(target, 0);
                    // Reports the selected tab to the scroll listener only the first time it is
                    // selected.
                    if (scrollItemExposeListener != null && exposed.add(selectedIndex)) {
                        scrollItemExposeListener.onItemChanged(selectedIndex);
                    }
                }
            });
        }
    }

    /** Shows only the tabs at the indexes; null or empty shows all. */
    public void setTabVisibility(List<Integer> displayIndexList) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // A null or empty list shows every tab; otherwise tabs not listed become GONE, taking
            // no space.
            boolean visible = displayIndexList == null || displayIndexList.isEmpty() || displayIndexList.contains(i);
            container.getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTextColor(String color, String selectedColor) {
        this.textColor = color;
        this.selectedTextColor = selectedColor;
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setColor(color, selectedColor);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setTextSize(textSize);
        }
    }

    public void setTabSize(int width, int height) {
        this.tabWidth = width;
        this.tabHeight = height;
        // Resizes the tabs already built; a dimension of zero or less leaves that dimension as it
        // is.
        for (int i = 0; i < container.getChildCount(); i++) {
            View tab = container.getChildAt(i);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            tab.setLayoutParams(lp);
        }
    }

    public void setPaddingLeftRight(int left, int right) {
        container.setPadding(left, container.getPaddingTop(), right, container.getPaddingBottom());
    }

    /** The slide bar: colour (or gradient), size in dp and whether its corners are round. */
    public void setSlideBarStyle(String color, int width, int height, GradientDrawable gradient, boolean rounded) {
        LayoutParams lp = (LayoutParams) slideBar.getLayoutParams();
        // The width is given in dp. Zero or less leaves the bar width to follow the selected tab,
        // set through slideBarAutoWidth.
        lp.width = width > 0 ? PMUtils.dip2pxCut(getContext(), width) : 0;
        slideBarAutoWidth = width <= 0;
        // The height defaults to 2 dp when none is given.
        lp.height = PMUtils.dip2pxCut(getContext(), height > 0 ? height : 2);
        slideBar.setLayoutParams(lp);
        // A supplied gradient is used as it is, and the colour argument is then ignored.
        GradientDrawable drawable = gradient != null ? gradient : new GradientDrawable();
        if (gradient == null) {
            drawable.setColor(TextUtils.isEmpty(color) ? Color.parseColor("#FF6633") : PMUtils.parseColor(color));
        }
        // Half the height as the radius gives fully rounded ends.
        drawable.setCornerRadius(rounded ? lp.height / 2f : 0);
        slideBar.setBackground(drawable);
    }
}
