// Stand-in for the view-pager tab indicator library (MagicIndicator style): navigator, titles and line indicator that follow a ViewPager.
package com.dianping.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * Joins an indicator to a ViewPager so that swipes move the indicator.
 */
public class ViewPagerHelper {
    public static void bind(final ViewpagerIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
