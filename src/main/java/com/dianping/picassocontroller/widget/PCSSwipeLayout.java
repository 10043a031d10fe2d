/*
 * A pull-to-refresh container that acts as a nested-scrolling parent of its first child, the
 * target. When enabled and the target is at its top, downward pre-scroll is damped and grows a
 * header view. The target is translated down by the same height. On release, handlerAction either
 * animates the header to refreshViewHeight and fires onRefresh, or animates it back to zero.
 * setRefreshView and setRefreshHeight must be called before pulling. finishPullRefresh plays the
 * header's success animation, then collapses it and clears the refresh flags. The touch callbacks
 * and the animator callbacks share the flags mRefreshing, mCurrentAction and isConfirm.
 */
package com.dianping.picassocontroller.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新基类
 */

public class PCSSwipeLayout extends FrameLayout implements NestedScrollingParent {
    /**
     * Multiplier from refreshViewHeight to refreshViewFlowHeight; at 1.0 the two are equal.
     */
    private static final float overFlow = 1.0f;
    /**
     * The largest fraction of a finger movement that reaches the header, used at zero pull.
     */
    private static final float DAMPING = 0.4f;

    /**
     * Values of mCurrentAction. PULL_REFRESH means a pull is in progress and moveSpinner may
     * resize the header.
     */
    private static final int INVALID = -1;
    private static final int PULL_REFRESH = 0;

    /**
     * Gates intercepting, accepting nested scrolls, pre-scroll handling and header movement.
     */
    private boolean mPullRefreshEnable = false;
    private volatile boolean mRefreshing = false;
    private volatile boolean mStoppingRefresh = false;
    /**
     * The release threshold and the height the header rests at while refreshing; stays 0 until
     * setRefreshHeight is called.
     */
    private volatile float refreshViewHeight = 0;
    /**
     * The divisor for the progress rotation, so a header this tall shows a rotation of 1.
     */
    private volatile float refreshViewFlowHeight = 0;

    private int mCurrentAction = INVALID;
    /**
     * Latched once a pull is recognized, so recognition runs once per gesture. It is cleared when
     * the header shrinks to 0, on release, and on reset.
     */
    private boolean isConfirm = false;

    private PCSRefreshView headerView;

    /**
     * At most one header animation runs at a time. Each new one cancels the running one, and the
     * end listeners null this field.
     */
    private ValueAnimator headerViewAnimator;
    private OnRefreshListener onRefreshListener;

    private NestedScrollingParentHelper parentHelper;
    private View mTargetView;

    public PCSSwipeLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public PCSSwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PCSSwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        parentHelper = new NestedScrollingParentHelper(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whatever is child 0 at attach time becomes the target that is translated and checked for
        // upward scrolling.
        mTargetView = getChildAt(0);
    }

    public void setRefreshView() {
        // The header starts at zero height; its height later equals the pull distance.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerView = new PCSRefreshView(getContext());
        addView(headerView, lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPullRefreshEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Any axis is accepted while enabled; only dy is used afterwards.
        return mPullRefreshEnable;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View child) {
        parentHelper.onStopNestedScroll(child);
        // The end of the nested scroll marks the finger release, so this is where refresh or
        // collapse is decided.
        handlerAction();
    }

    @Override
    public void onNestedScroll(final View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // For a RecyclerView target, only an active user drag moves the header, so fling momentum
        // cannot pull it down.
        if ((target instanceof RecyclerView && ((RecyclerView) target).getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) || !mPullRefreshEnable) {
            return;
        }
        // The raw dy is kept for reporting consumption, while the damped dy moves the header.
        int dyAfter = dy;
        dy = (int) calculateDistanceY(target, dy);

        // A negative dy means scrolling toward the top. If the target can no longer scroll up, the
        // gesture becomes a pull.
        if (!isConfirm && (dy < 0 && !canChildScrollUp())) {
            mCurrentAction = PULL_REFRESH;
            isConfirm = true;
        }

        // While refreshing, further downward drag is swallowed once the header has reached
        // refreshViewHeight, so it does not grow past it. Any other move uses the undamped dy, so
        // pushing up collapses the header at finger speed.
        if (isRefreshing()) {
            if (dy < 0 && getHeaderViewHeight() >= refreshViewHeight) {
                consumed[1] = dyAfter;
                return;
            } else {
                dy = dyAfter;
            }
        }
       // The sign is flipped because negative dy must increase the header height. Consumption is
       // reported only if a pull is active; otherwise the target scrolls normally.
       if (moveSpinner(-dy)) {
            //消费了事件
            consumed[1] = dyAfter;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // While the header is showing, the fling is taken so the target does not fling underneath
        // it.
        return getHeaderViewHeight() > 0;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    //根据当前滑动距离，计算实际的滑动距离，形成阻尼效果
    private double calculateDistanceY(View target, int dy) {
        double damping;
        int mTargetViewHeight = target.getMeasuredHeight();
        // Example: a target 1000 px tall that is already translated 250 px gives (750 / 1000) ×
        // 0.4 = 0.3, so a dy of -20 moves the header by -6. The further the pull, the stronger the
        // resistance. The division by 1.0 forces floating-point division.
        damping = ((mTargetViewHeight - Math.abs(target.getY())) / 1.0 / mTargetViewHeight) * DAMPING;
        if (damping <= 0.01) {
            damping = 0.01;
        }
        return dy * damping;
    }

    //滑动headerView
    private boolean moveSpinner(float distanceY) {
        // Only acts during an active pull. The header height is clamped at 0. Reaching 0 ends the
        // pull, so the next drag must qualify again through the canChildScrollUp check.
        if (mPullRefreshEnable && mCurrentAction == PULL_REFRESH) {
            LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
            lp.height = (int) (lp.height + distanceY);
            if (lp.height < 0) {
                lp.height = 0;
            }
            if (lp.height == 0) {
                isConfirm = false;
                mCurrentAction = INVALID;
            }
            headerView.setLayoutParams(lp);
            if (onRefreshListener != null) {
                onRefreshListener.onPullingDown(distanceY, lp.height, refreshViewFlowHeight);
            }
            // Example: a height of 60 with a flow height of 120 gives a rotation of 0.5.
            headerView.setProgressRotation(lp.height / refreshViewFlowHeight);
            moveTargetView(lp.height);
            return true;
        }
        return false;
    }

    private void moveTargetView(float h) {
        if (mTargetView != null) {
            mTargetView.setTranslationY(h);
        }
    }

    //手指抬起，判断开始刷新，还是取消刷新
    private void handlerAction() {
        // A release during a refresh leaves the header as it is, and isConfirm stays set.
        if (isRefreshing()) {
            return;
        } else {
            isConfirm = false;
        }
        if (mPullRefreshEnable && mCurrentAction == PULL_REFRESH) {
            LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
            // At or past the threshold the refresh starts. A partial pull animates back, and
            // resetRefreshState runs at the end of that animation. At zero height only the state
            // is reset.
            if (lp.height >= refreshViewHeight) {
                startRefresh(lp.height);
            } else if (lp.height > 0){
                resetHeaderView(lp.height);
                return;
            } else {
                resetRefreshState();
            }
        }
        return;
    }

    private int getHeaderViewHeight() {
        // Returns 0 until setRefreshView has created the header.
        return (headerView != null && headerView.getLayoutParams() != null) ? headerView.getLayoutParams().height : 0;
    }

    /**
     * Animates the header from the given height to refreshViewHeight over 300 ms. mRefreshing is
     * set at once, so pre-scroll already treats the view as refreshing during the animation.
     * onRefresh fires only if the animation ends without being cancelled.
     */
    public void startRefresh(int headerViewHeight) {
        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        mRefreshing = true;
        mCurrentAction = PULL_REFRESH;
        headerViewAnimator = ValueAnimator.ofFloat(headerViewHeight, refreshViewHeight);
        headerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
                lp.height = (int) ((Float) animation.getAnimatedValue()).floatValue();
                headerView.setLayoutParams(lp);
                moveTargetView(lp.height);
            }
        });
        headerViewAnimator.addListener(new RefreshAnimatorListener() {
            // Per-animation flag, needed because Animator calls onAnimationEnd after
            // onAnimationCancel too.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    headerView.startAnimation();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                headerViewAnimator = null;
            }
        });

        headerViewAnimator.setDuration(300);
        headerViewAnimator.start();
    }

    /**
     * Collapses the header to 0 over 300 ms while updating the rotation and the target
     * translation. The end callback also runs after a cancel, so the flags are reset either way.
     */
    private void resetHeaderView(int headerViewHeight) {
        headerView.stopAnimation();
        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        headerViewAnimator = ValueAnimator.ofFloat(headerViewHeight, 0f);
        headerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
                lp.height = (int) ((Float) animation.getAnimatedValue()).floatValue();
                headerView.setLayoutParams(lp);
                headerView.setProgressRotation(lp.height / refreshViewFlowHeight);
                moveTargetView(lp.height);
            }
        });
        headerViewAnimator.addListener(new RefreshAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetRefreshState();
                headerViewAnimator = null;
            }
        });
        headerViewAnimator.setDuration(300);
        headerViewAnimator.start();
    }

    /**
     * Returns to idle; this is the only place mRefreshing and mStoppingRefresh are cleared.
     */
    private void resetRefreshState() {
        mStoppingRefresh = false;
        mRefreshing = false;
        isConfirm = false;
        mCurrentAction = INVALID;
    }

    public boolean canChildScrollUp() {
        // Direction -1 asks whether the target can still scroll toward its top. A missing target
        // counts as already at the top.
        return mTargetView == null ? false : ViewCompat.canScrollVertically(mTargetView, -1);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Cancels any header animation and asks the header to play its success animation. The collapse
     * then starts after that many milliseconds, or right away if the duration is 0 or less.
     */
    public void finishPullRefresh() {
        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        mStoppingRefresh = true;
        final int successAnimationDuration = headerView.successAnimation();
        Runnable resetHeadViewRunnable = new Runnable() {
            @Override
            public void run() {
                resetHeaderView(headerView == null ? 0 : headerView.getMeasuredHeight());
            }
        };
        if (successAnimationDuration > 0) {
            postDelayed(resetHeadViewRunnable, successAnimationDuration);
        } else {
            resetHeadViewRunnable.run();
        }
    }

    public PCSRefreshView getHeaderView() {
        return headerView;
    }

    public void setPullRefreshEnable(boolean mPullRefreshEnable) {
        this.mPullRefreshEnable = mPullRefreshEnable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isStoppingRefresh() {
        return mStoppingRefresh;
    }

    public void setRefreshHeight(int height) {
        this.refreshViewHeight = height;
        this.refreshViewFlowHeight = refreshViewHeight * overFlow;
    }

    public void setRefreshBgColor(int color) {
        headerView.setBackgroundColor(color);
    }

    /**
     * An empty adapter, so the anonymous listeners above override only the callbacks they need.
     */
    static class RefreshAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public interface OnRefreshListener {
        /**
         * Receives this step's header height change, the new header height and the flow height.
         */
        void onPullingDown(float mTotalUnconsumed, int headerViewHeight, float refreshViewFlowHeight);

        void onRefresh();
    }

    public boolean isPullRefreshEnable() {
        return mPullRefreshEnable;
    }

}
