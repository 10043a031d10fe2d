/*
 * Wraps whatever PagerAdapter is passed to setAdapter so that one extra page, a LinearLayout built
 * by setAttachView, always follows the real pages and shows either the "before" or the "after"
 * view. The page-change listener registered in the constructor watches drags past the last real
 * page. Once the drag in pixels exceeds the width of the view shown in that container, it swaps in
 * the after view and sets a flag. The next scroll-state change consumes the flag: it restores the
 * before view and calls the bounce-back listener. The extra page is never left selected, because
 * the listener animates back to the last real page.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BouncyViewPager extends WrapContentViewPager {

    /**
     * 回弹前View
     */
    private View bouncyViewBefore;

    /**
     * 回弹后View
     */
    private View bouncyViewAfter;

    /**
     * 需要执行回弹动作
     */
    private boolean shouldActionBouncy = false;
    /**
     * ViewPager的适配器
     */
    private PagerAdapter attachPagerAdapter;

    /**
     * attachview
     */
    private LinearLayout attachView;

    private PagerView.OnBouncyBackListener bouncyBackListener;

    public BouncyViewPager(Context context) {
        this(context, null);
    }

    public BouncyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addOnPageChangeListener(onPageChangeListener);
    }


    /**
     * A new container is created on every call and starts with only the before view. It must exist
     * before the wrapper adapter instantiates its last page, because instantiateItem adds it
     * directly.
     */
    public void setAttachView(View preView, View afterView) {
        bouncyViewBefore = preView;
        bouncyViewAfter = afterView;
        attachView = new LinearLayout(getContext());
        if (bouncyViewBefore != null) {
            attachView.addView(bouncyViewBefore);
        }

    }

    private void switchToBouncyBefore() {
        // Clearing first means the container only ever holds one of the two views at a time.
        attachView.removeAllViews();
        if (bouncyViewBefore != null)
            attachView.addView(bouncyViewBefore);
    }

    private void switchToBouncyAfter() {
        attachView.removeAllViews();
        if (bouncyViewAfter != null)
            attachView.addView(bouncyViewAfter);
    }

    private OnPageChangeListener onPageChangeListener = new SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (attachPagerAdapter == null)
                return;
            // For example, with 3 inner pages the wrapper count is 4, so selecting position 3
            // animates back to position 2.
            if (position == attachPagerAdapter.getCount() - 1) {
                setCurrentItem(position - 1, true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            //如果有bouncy要执行到最后一个页面
            if (position == attachPagerAdapter.getCount() - 2) {
                View lastPagerV = BouncyViewPager.this.attachView.getChildAt(0);
                // The threshold is the measured width of whichever view the container holds now,
                // or 0 when it is empty. For example, with a 120 px before view, a 150 px drag
                // sets the flag.
                int lastPagerWidth = lastPagerV == null ? 0 : lastPagerV.getMeasuredWidth();
                shouldActionBouncy = positionOffsetPixel > lastPagerWidth;

                // Without an after view nothing is swapped, but the flag is still set and the
                // bounce-back callback still fires later.
                if (bouncyViewAfter != null) {
                    if (shouldActionBouncy) {
                        switchToBouncyAfter();
                    } else {
                        switchToBouncyBefore();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (attachPagerAdapter == null)
                return;
            int current = getCurrentItem();
            //如果有bouncy要执行到最后一个页面
            if (state == ViewPager.SCROLL_STATE_IDLE && current == attachPagerAdapter.getCount() - 1) {
                setCurrentItem(current - 1, true);
            }

            //执行回弹
            if (shouldActionBouncy) {
                shouldActionBouncy = false;
                switchToBouncyBefore();
                if (bouncyBackListener != null)
                    bouncyBackListener.onBouncyBack();
            }
        }
    };

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The wrapper is kept in attachPagerAdapter so the listener's count checks include the
        // extra page.
        super.setAdapter(attachPagerAdapter = new AttachPagerAdapterWrapper(adapter));//在此基础上给其他adapter（如BaseAdapter）的功能加上回弹功能
    }

    public void setOnBouncyBackListener(PagerView.OnBouncyBackListener listener) {
        this.bouncyBackListener = listener;
    }

    private class AttachPagerAdapterWrapper extends PagerAdapter {

        private PagerAdapter innerAdapter;

        AttachPagerAdapterWrapper(PagerAdapter adapter) {
            innerAdapter = adapter;
            // Forwarding change notifications makes ViewPager re-read the enlarged count whenever
            // the inner data changes.
            innerAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    AttachPagerAdapterWrapper.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            // The container always reports the last slot, so it stays at the end after the data
            // changes.
            if (object == attachView) {
                return getCount() - 1;
            }
            return innerAdapter.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // An empty inner adapter gives a count of 1, so only the attach page exists.
            return innerAdapter.getCount() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions below count-1 map one-to-one onto the inner adapter.
            if (position < getCount() - 1) {
                return innerAdapter.instantiateItem(container, position);
            } else {
                container.addView(attachView);
                return attachView;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < getCount() - 1) {
                innerAdapter.destroyItem(container, position, object);
            } else {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return innerAdapter.isViewFromObject(view, o);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            innerAdapter.finishUpdate(container);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            innerAdapter.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return innerAdapter.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            innerAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            innerAdapter.setPrimaryItem(container, position, object);
        }


    }

}
