// Stand-in for the view-pager tab indicator library (MagicIndicator style): navigator, titles and line indicator that follow a ViewPager.
package com.dianping.widget.indicator.abs;

/**
 * What a ViewpagerIndicator drives: it forwards the pager's scroll callbacks here.
 */
public interface IPagerNavigator {
    void onAttachToViewpagerIndicator();

    void onDetachFromViewpagerIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
