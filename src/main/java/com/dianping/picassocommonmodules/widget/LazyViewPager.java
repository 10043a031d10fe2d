/*
 * Provides a paging container that lays out a ScrollPageRecyclerView horizontally or vertically
 * with a LinearSnapHelper, plus a PicassoNavigationDot overlay. Its scroll listener tracks the
 * visible positions and per-page offsets and derives pageIndex modulo the adapter's real item
 * count. It forwards scrolled, selected and state events to the ViewPager-style listeners
 * registered on the inner view. Its touch listener tells taps from drags and records the last
 * touch-up time, which autoFlip uses to skip flips right after the user interacts. A Handler loop
 * (startAutoFlip, autoFlip, startAutoFlip) drives auto-play. Methods that read the adapter's item
 * count need setAdapter to have been called first.
 */
package com.dianping.picassocommonmodules.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.ListComponentView;

public class LazyViewPager extends FrameLayout implements ListComponentView {
    private static final int MSG_AUTO_FLIP = 1001;
    /**
     * These values equal LinearLayoutManager's orientation constants, so they are passed straight
     * to setOrientation.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private ScrollPageRecyclerView mRecyclerView;
    private PCSSrollPageViewAdapter adapter;
    private LinearLayoutManager mLinearLayoutManager;
    private OnPageChangedListener mPageChangeListener;
    private PicassoNavigationDot mNaviDot;
    private View.OnClickListener mClickListener;

    /**
     * Both start at -1, so the first page computed by the scroll listener always differs from
     * lastPageIndex and is reported.
     */
    private int pageIndex = -1;
    private int lastPageIndex = -1;

    /**
     * These are refreshed on every onScrolled and read by the fling listener to choose a snap
     * target.
     */
    private int findFirstVisibleItemPosition = -1;
    private int findLastVisibleItemPosition = -1;
    private int lastFirstVisibleItemPosition = -1;

    private boolean circularScrollEnable = false;
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();

    /**
     * These accumulate scroll distance since the first visible item last changed and are reset to
     * 0 when it changes.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean disableScroll;
    private boolean showPageControl;
    /**
     * This holds elapsedRealtime milliseconds and is compared against autoPlayTimeInteval in
     * autoFlip.
     */
    private long mLastTouchUpTime;
    /**
     * The interval is stored in milliseconds; the setter converts from seconds.
     */
    private int autoPlayTimeInteval;
    private boolean autoPlay;
    private int direction;
    private boolean updating = false;

    /**
     * Each MSG_AUTO_FLIP flips one page and schedules the next message, forming a loop that runs
     * until stopAutoFlip removes the pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_AUTO_FLIP:
                    autoFlip();
                    startAutoFlip();
                    break;
            }
        }
    };

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SparseArray<PicassoModel> getCachedItems() {
        return cachedItems;
    }

    @Override
    public RecyclerView getInnerView() {
        return mRecyclerView;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mRecyclerView.addOnPageChangeListener(onPageChangeListener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mRecyclerView.removeOnPageChangeListener(onPageChangeListener);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter must be a PCSSrollPageViewAdapter, otherwise this cast throws
        // ClassCastException.
        this.adapter = (PCSSrollPageViewAdapter) adapter;
        if (this.mRecyclerView != null) {
            this.mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return this.adapter;
    }

    protected void initView() {
        mRecyclerView = new ScrollPageRecyclerView(getContext());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // When called from the constructor, direction still holds its default of 0, so the layout
        // starts horizontal; setDirection changes it later.
        if (direction == HORIZONTAL) {
            mLinearLayoutManager.setOrientation(HORIZONTAL);
        } else {
            mLinearLayoutManager.setOrientation(VERTICAL);
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                offsetX += dx;
                offsetY += dy;
                findFirstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                findLastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) { // may be NO_POSITION when scrolling
                    // With 3 real items and circular scrolling, adapter position 7 maps to page 7
                    // % 3 = 1.
                    pageIndex = firstCompletelyVisibleItemPosition % adapter.getRealItemCount();
                }

                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(findFirstVisibleItemPosition);
                if (viewHolder != null && viewHolder instanceof PCSSrollPageViewAdapter.BasicViewHolder) {
                    if (direction == HORIZONTAL) {
                        int maxSize = ((PCSSrollPageViewAdapter.BasicViewHolder)viewHolder).listItemView.getMeasuredWidth();
                        // A positive offset is used as is; otherwise it is measured from the start
                        // of the previous page. For example, on a 1080 px page an offset of -100
                        // gives 980 and a fraction of about 0.907, while 0 gives 1080 and 1.0.
                        int positionOffset = offsetX > 0 ? offsetX : (maxSize + offsetX);
                        // The width stays 0 until the holder is measured, and skipping that case
                        // avoids dividing by zero.
                        if (maxSize != 0) {
                            mRecyclerView.notifyListenersOnPageScrolled(findFirstVisibleItemPosition, (float)positionOffset / maxSize, positionOffset);
                        }
                    } else {
                        int maxSize = ((PCSSrollPageViewAdapter.BasicViewHolder)viewHolder).listItemView.getMeasuredHeight();
                        int positionOffset = offsetY > 0 ? offsetY : (maxSize + offsetY);
                        if (maxSize != 0) {
                            mRecyclerView.notifyListenersOnPageScrolled(findFirstVisibleItemPosition, (float)positionOffset / maxSize, positionOffset);
                        }
                    }
                }

                // The offsets are restarted whenever a new item becomes first visible, so they
                // stay relative to the current first item.
                if (lastFirstVisibleItemPosition != findFirstVisibleItemPosition) {
                    lastFirstVisibleItemPosition = findFirstVisibleItemPosition;
                    offsetX = 0;
                    offsetY = 0;
                }

                // The change is reported only when the page actually changes. The inner view's
                // page-selected callbacks fire only when an OnPageChangedListener is also set.
                if (mPageChangeListener != null && lastPageIndex != pageIndex) {
                    lastPageIndex = pageIndex;
                    mPageChangeListener.onChanged(pageIndex);
                    mRecyclerView.notifyListenersOnPageSelected(pageIndex);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRecyclerView.notifyListenersOnPageStateChange(newState);
            }
        });

        // This replaces the fling listener that the snap helper installed when it was attached;
        // the helper's idle-snap scroll listener remains. The order matters, because
        // attachToRecyclerView throws if a fling listener is already set.
        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (direction == HORIZONTAL) {
                    // A fling toward the start (negative velocity) settles on the first visible
                    // item, and any other fling settles on the last visible item.
                    if (velocityX < 0) {
                        if (findFirstVisibleItemPosition != RecyclerView.NO_POSITION) {
                            mRecyclerView.smoothScrollToPosition(findFirstVisibleItemPosition);
                        }
                    } else {
                        if (findLastVisibleItemPosition != RecyclerView.NO_POSITION) {
                            mRecyclerView.smoothScrollToPosition(findLastVisibleItemPosition);
                        }
                    }
                } else {
                    if (velocityY < 0) {
                        if (findFirstVisibleItemPosition != RecyclerView.NO_POSITION) {
                            mRecyclerView.smoothScrollToPosition(findFirstVisibleItemPosition);
                        }
                    } else {
                        if (findLastVisibleItemPosition != RecyclerView.NO_POSITION) {
                            mRecyclerView.smoothScrollToPosition(findLastVisibleItemPosition);
                        }
                    }
                }

                // Returning true consumes the fling, so RecyclerView does not run its own fling.
                return true;
            }
        });

        mRecyclerView.setOnTouchListener(new OnTouchListener() {

            // touchFlag stays 0 while the pointer is within the paging touch slop of the down
            // point, and becomes -1 once it leaves the slop in either axis. Moving back inside the
            // slop resets it to 0.
            int touchFlag = 0;
            float x = 0.0f;
            float y = 0.0f;
            int touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchFlag = 0;
                        x = event.getX();
                        y = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float xDiff = Math.abs(event.getX() - x);
                        float yDiff = Math.abs(event.getY() - y);

                        if (xDiff < touchSlop && yDiff < touchSlop) {
                            touchFlag = 0;
                        } else {
                            touchFlag = -1;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mLastTouchUpTime = SystemClock.elapsedRealtime();

                        // A tap invokes the stored click listener with the inner RecyclerView as
                        // its argument.
                        if (touchFlag == 0) {//click
                            if (mClickListener != null) {
                                mClickListener.onClick(v);
                            }
                        }

                        break;
                }

                // Returning false lets the RecyclerView still handle every event for scrolling.
                return false;
            }
        });

        addView(mRecyclerView);
        mNaviDot = new PicassoNavigationDot(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The dots sit bottom-centred, 6 dp above the bottom edge.
        params.bottomMargin = PicassoUtils.dip2px(getContext(), 6.0f);

        addView(mNaviDot, params);

        setShowDot();
    }

    public void setCircularScrollEnable(boolean circularScrollEnable) {
        if (this.circularScrollEnable != circularScrollEnable) {
            this.circularScrollEnable = circularScrollEnable;
            // The change is forwarded to the adapter only when the value changes, which requires
            // an adapter to be set.
            adapter.setCircularScrollEnable(circularScrollEnable);
        }
    }

    public void setPageIndex(int index, final int pageViewsLength) {
        // Index -1 and the current index are ignored. pageIndex is set before scrolling starts.
        if (pageIndex != index && index != -1) {

            pageIndex = index;

            if (circularScrollEnable) {
                // Jump to the position just before the target, then smooth-scroll onto it.
                final int initPosition = index + pageViewsLength * 30;
                // Only index 0 with a length of 0 (or negative inputs) yields a non-positive
                // position, and then nothing scrolls.
                if (initPosition > 0) {
                    mRecyclerView.scrollToPosition(initPosition - 1);
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.smoothScrollToPosition(initPosition);
                        }
                    }, 100);
                }
            } else {
                mRecyclerView.scrollToPosition(index);
            }
        }
    }

    public PicassoNavigationDot getNaviDot() {
        return mNaviDot;
    }

    public void setShowPageControl(boolean show) {
        if (show != showPageControl) {
            showPageControl = show;
            setShowDot();
        }
    }

    public void setDirection(int direction) {
        if (direction != this.direction) {
            this.direction = direction;
            mRecyclerView.setDirection(direction);
            if (direction == HORIZONTAL) {
                mLinearLayoutManager.setOrientation(HORIZONTAL);
            } else {
                mLinearLayoutManager.setOrientation(VERTICAL);
            }
            setShowDot();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disableScroll is true, this container claims every touch stream, so events stop
        // reaching the inner RecyclerView. That blocks both swiping and the tap detection in its
        // touch listener.
        return disableScroll;
    }


    public void setDisableScroll(boolean disableScroll) {
        if (this.disableScroll != disableScroll) {
            this.disableScroll = disableScroll;
        }
    }

    public interface OnPageChangedListener {
        public void onChanged(final int currentIndex);
    }


    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mPageChangeListener = listener;
    }

    public void setOnClickListener(View.OnClickListener l) {
        // The listener is only stored, not registered on this frame; the inner view's touch
        // listener invokes it on a tap.
        mClickListener = l;
    }


    public void setShowDot() {
        // Dots show only when page control is on, the layout is horizontal and there is more than
        // one real item.
        if (showPageControl && direction == HORIZONTAL && adapter.getRealItemCount() > 1) {
            mNaviDot.setTotalDot(adapter.getRealItemCount());
            mNaviDot.setCurrentIndex(pageIndex);
            mNaviDot.setVisibility(VISIBLE);
        } else {
            mNaviDot.setVisibility(GONE);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay != this.autoPlay) {
            // The field is assigned after this branch, so startAutoFlip here still sees the old
            // value of false and schedules a flip only if the adapter has at least two real items.
            if (autoPlay) {
                startAutoFlip();
            } else {
                stopAutoFlip();
            }
        }

        this.autoPlay = autoPlay;
    }

    public void setAutoPlayTimeInteval(int interval) {
        // For example, 3 becomes 3000 ms.
        autoPlayTimeInteval = interval * 1000;
    }

    public void startAutoFlip() {
        // Any pending flip is removed first, so repeated calls never queue more than one message.
        stopAutoFlip();
        if (autoPlay || adapter.getRealItemCount() >= 2) {
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLIP, autoPlayTimeInteval);
        }
    }

    public void stopAutoFlip() {
        mHandler.removeMessages(MSG_AUTO_FLIP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoFlip();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending message stops the loop from flipping a detached view.
        stopAutoFlip();
        super.onDetachedFromWindow();
    }

    public void setDotNormalColor(int color) {
        mNaviDot.setDotNormalColor(color);
    }

    public void setDotPressedColor(int color) {
        mNaviDot.setDotPressedColor(color);
    }

    public void setDotNormalDrawable(int resid) {
        mNaviDot.setDotNormalId(resid);
    }

    public void setDotPressedDrawable(int resid) {
        mNaviDot.setDotPressedId(resid);
    }

    public void setDotLayoutParams(FrameLayout.LayoutParams layoutParams) {
        mNaviDot.setLayoutParams(layoutParams);
    }

    public void setPager() {
    }


    void autoFlip() {
        // Flips happen only when the view's context is an Activity.
        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }

        // A flip is skipped when the last touch-up is more recent than one interval, for example
        // 1000 ms ago with a 3000 ms interval. The handler still reschedules, so the loop
        // continues.
        if (SystemClock.elapsedRealtime() - mLastTouchUpTime < autoPlayTimeInteval) {
            return;
        }

        // This targets the item after the first fully visible one; if none is fully visible (-1),
        // it targets position 0. pageIndex is reduced modulo the real count, so position 5 with 3
        // items gives 2.
        int position = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1;
        mRecyclerView.smoothScrollToPosition(position);
        pageIndex = position % adapter.getRealItemCount();
    }

    /**
     * The updating flag is only stored and read here; nothing in this class acts on it.
     */
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }
}
