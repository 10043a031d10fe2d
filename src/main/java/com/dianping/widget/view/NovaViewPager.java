package com.dianping.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that tells its adapter which page it came to rest on, so the adapter can expose
 * that page once.
 */
public class NovaViewPager extends ViewPager {

    public interface OnViewPagerIdleListener {
        void onViewPagerIdle(int curIndex);
    }

    public NovaViewPager(Context context) {
        this(context, null);
    }

    public NovaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && getAdapter() instanceof OnViewPagerIdleListener) {
                    ((OnViewPagerIdleListener) getAdapter()).onViewPagerIdle(getCurrentItem());
                }
            }
        });
    }
}
