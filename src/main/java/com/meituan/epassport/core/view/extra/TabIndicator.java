/*
 * Shows a two-tab header kept in step with a ViewPager. The layout's left and right TextViews are
 * stored by position; a tab tap or a page selection recolours the chosen tab and disables it, and
 * enables the other one. setViewPager must be called before taps do anything: it drops the
 * listener from any earlier pager, attaches a new one only when the pager has an adapter, and at
 * once applies the pager's current page. Page events recolour tabs only while the adapter holds
 * one or two pages.
 */
package com.meituan.epassport.core.view.extra;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;

public class TabIndicator extends LinearLayout {
    /**
     * Index 0 is the left tab and 1 the right; getChild returns null outside this range.
     */
    private TextView childs[] = new TextView[2];

    public TabIndicator(Context context) {
        super(context);
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.pretty_tab_indicator, this);
        childs[0] = (TextView) findViewById(R.id.left_tab);
        childs[1] = (TextView) findViewById(R.id.right_tab);
        initTabAction(0);
        initTabAction(1);
    }

    @Nullable
    public TextView getChild(int position) {
        if (position >= 0 && position <= 1) {
            return childs[position];
        } else {
            return null;
        }
    }

    private void initTabAction(final int position) {
        TextView indicator = getChild(position);
        if (indicator != null) {
            indicator.setOnClickListener(v -> {
                // No listener exists until a pager with an adapter is set, so taps are ignored
                // before then. The listener call recolours only for one or two pages, while the
                // direct viewChanged call below recolours without that check.
                if (internalPageChangeListener != null) {
                    internalPageChangeListener.onPageSelected(position);
                    // When the item changes, the pager also reports onPageSelected, which repeats
                    // the same recolouring.
                    viewPager.setCurrentItem(position, true);
                    viewChanged(position);
                }
            });
        }
    }

    public void setSelectedTabIndicatorColor(@ColorInt int color) {
    }

    public void setTabTextColors(@ColorInt int color) {
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener internalPageChangeListener;

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null && internalPageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        // Cleared even when the new pager is null or lacks an adapter, which leaves tab taps
        // inert.
        internalPageChangeListener = null;
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            lastPosition = -1;
            initPagerChangeListener();
            viewPager.addOnPageChangeListener(internalPageChangeListener);
            // Syncs the tabs to the page already showing, because the added listener only hears
            // later selections.
            internalPageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    private void initPagerChangeListener() {
        internalPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (isAuthorized()) {
                    viewChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private int lastPosition;

    /**
     * Position 0 pairs with 1 and 1 with 0; any other position makes one lookup null and changes
     * nothing, e.g. position 2 gives 1 - 2 = -1.
     */
    private void viewChanged(int position) {
        lastPosition = position;
        TextView selectedIndicator = getChild(position);
        TextView unSelectedIndicator = getChild(1 - position);
        if (selectedIndicator != null && unSelectedIndicator != null) {
            selectedIndicator.setTextColor(getResources().getColor(R.color.biz_pw_text));
            selectedIndicator.setEnabled(false);
            unSelectedIndicator.setTextColor(getResources().getColor(R.color.status_bar_color));
            unSelectedIndicator.setEnabled(true);
        }
    }

    private boolean isAuthorized() {
        boolean viewPagerValid = false;
        if (viewPager.getAdapter() != null) {
            int count = viewPager.getAdapter().getCount();
            // A pager with more than two pages cannot map onto the two tabs, so its events are
            // ignored; e.g. count 3 leaves the tabs unchanged.
            if (count > 0 && count <= 2) {
                viewPagerValid = true;
            }
        }
        return viewPagerValid;
    }

}
