package com.sankuai.xm.ui.view;

import android.support.v4.view.ViewPager;

/**
 * 索引及滑动切换页面使用的接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     * <code>indicator.setViewPager(pager); indicator.setViewPager(pager, 10);</code>
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * @param view The view for the indicator to be attached to.
     * @param initialPosition The currently selected item at the time of binding.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 视图变化时当前页的跳转
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a ViewPager.OnPageChangeListener for receiving messages when the page is changed.
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
