/*
 * Feeds scroll offsets from several kinds of scroll container into the base scroll handler.
 * onCreate looks the ref up twice, once plainly and once with the flag set, and chooses a listener
 * from the kind of view found. A CustomizedScrollView gets a nested-scroll change listener, an
 * IXpBinderScrollFactory view gets a view-tree scroll listener, and a RecyclerView gets a scroll
 * listener. Any other case falls back to a view-tree listener on the plain view. Each listener
 * derives offsets and deltas and calls handleScrollEvent. onDisable repeats the lookups to remove
 * the matching listener.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.AbstractScrollEventHandler;
import com.dianping.picasso.view.scroller.CustomizedScrollView;
import com.dianping.xpbinderagent.IXpBinderScrollFactory;

public class BinderScrollHandler extends AbstractScrollEventHandler {

    public BinderScrollHandler(Context context, PlatformManager manager, Object... extension) {
        super(context, manager, extension);
    }

    /**
     * Used both for IXpBinderScrollFactory views and for the fallback case.
     */
    private InnerScrollViewListener mScrollViewListener = null;
    private NestedScrollView.OnScrollChangeListener scrollChangeListener =  null;
    private InnerRecyclerViewListener mRecyclerViewListener = null;

    @Override
    public boolean onCreate(@NonNull String sourceRef, @NonNull String eventType) {
        boolean result = false;
        View targetView = mPlatformManager.getViewFinder().findViewBy(sourceRef);
        // The flagged lookup v decides the container type, except the IXpBinderScrollFactory test,
        // which checks targetView.
        View v = mPlatformManager.getViewFinder().findViewBy(sourceRef,true);

        // 扩展自己的控制反转
        if (targetView != null && v != null) {
            if(v instanceof CustomizedScrollView){
                 result = true;
                 scrollChangeListener = new InnerNestedScrollViewListener();
                ((CustomizedScrollView) v).addScrollChangeListener(scrollChangeListener);
            } else if (targetView instanceof IXpBinderScrollFactory) {
                // The listener is registered on v's observer but reads its offsets from
                // targetView.
                ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    mScrollViewListener = new InnerScrollViewListener(targetView);
                    viewTreeObserver.addOnScrollChangedListener(mScrollViewListener);
                    result = true;
                }
                // This branch returns directly, so a dead observer yields false with no fallback
                // attempt.
                return result;
            } else {
                if(v instanceof RecyclerView){
                    result = true;
                    mRecyclerViewListener = new InnerRecyclerViewListener();
                    ((RecyclerView) v).addOnScrollListener(mRecyclerViewListener);
                }

            }

        }
        // The fallback runs when no branch registered anything, for example when v is a plain view
        // or either lookup returned null.
        if(!result){
            if (targetView != null) {
                ViewTreeObserver viewTreeObserver = targetView.getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    mScrollViewListener = new InnerScrollViewListener(targetView);
                    viewTreeObserver.addOnScrollChangedListener(mScrollViewListener);
                    result = true;
                }

            }
        }
        return result;
    }

    @Override
    public void onStart(@NonNull String sourceRef, @NonNull String eventType) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public boolean onDisable(@NonNull String sourceRef, @NonNull String eventType) {
        boolean result = false;
        // The base disable runs first, before the listeners are looked up again.
        super.onDisable(sourceRef, eventType);
        View targetView = mPlatformManager.getViewFinder().findViewBy(sourceRef);
        View v = mPlatformManager.getViewFinder().findViewBy(sourceRef,true);
        // 扩展自己的控制反转
        if (targetView != null && v != null) {
            if(v instanceof CustomizedScrollView){
                result = true;
                ((CustomizedScrollView) v).removeScrollChangeListener(scrollChangeListener);
                return result;
            } else if( v instanceof  RecyclerView){
                ((RecyclerView) v).removeOnScrollListener(mRecyclerViewListener);
            } else if (targetView instanceof IXpBinderScrollFactory) {
                // The order of checks differs from onCreate: RecyclerView is tested before
                // IXpBinderScrollFactory.
                ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnScrollChangedListener(mScrollViewListener);
                    result = true;
                }
                return result;
            }

        }
        // After removing the RecyclerView listener, result is still false, so this fallback also
        // runs and its outcome becomes the return value.
        if(!result){
            if (targetView != null) {
                ViewTreeObserver viewTreeObserver = targetView.getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnScrollChangedListener(mScrollViewListener);
                    result = true;
                }

            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScrollViewListener = null;
        clearExpressions();
    }


    /**
     * RecyclerView reports only deltas, so absolute offsets are accumulated here; turn deltas are
     * passed as 0.
     */
    class InnerRecyclerViewListener extends RecyclerView.OnScrollListener {

        int offsetX = 0;
        int offsetY = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            offsetX = offsetX + dx;
            offsetY = offsetY + dy;
            // Offsets are clamped at 0. For example, dy of +30 then -50 gives offsetY 30 then 0,
            // not -20, while the raw dy of -50 is still passed on.
            if(offsetX < 0){
                offsetX = 0;
            }
            if(offsetY < 0){
                offsetY = 0;
            }
            BinderScrollHandler.super.handleScrollEvent(offsetX, offsetY, dx, dy, 0, 0);
        }
    }

    /**
     * NestedScrollView gives old and new positions, so the delta is their difference; scrolling
     * from 200 to 150 gives dy = -50.
     */
    class InnerNestedScrollViewListener implements NestedScrollView.OnScrollChangeListener {
         @Override
         public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
             BinderScrollHandler.super.handleScrollEvent(scrollX, scrollY, scrollX - oldScrollX, scrollY - oldScrollY, 0, 0);
         }
     }

    /**
     * Tracks the last offsets, the last deltas and the offset at which the vertical direction last
     * turned, so each callback can be turned into a position, a step and a distance since the
     * turn.
     */
    private class InnerScrollViewListener implements ViewTreeObserver.OnScrollChangedListener {
        private View mHostView;
        private int mContentOffsetX = 0;
        private int mContentOffsetY = 0;
        /**
         * mTx and mTy are the origin for tdx and tdy.
         */
        private int mTx = 0;
        private int mTy = 0;
        private int mLastDx = 0;
        private int mLastDy = 0;

        InnerScrollViewListener(View hostView) {
            mHostView = hostView;
        }

        /**
         * Zero is neither direction, so a zero previous dy, as on the first event, makes any dy a
         * turn point.
         */
        private boolean isSameDirection(int currentValue, int lastValue) {
            return (currentValue > 0 && lastValue > 0) || (currentValue < 0 && lastValue < 0);
        }

        @Override
        public void onScrollChanged() {
            int curContentOffsetX, curContentOffsetY;
            // Views implementing IXpBinderScrollFactory supply their own offsets; other views use
            // their View scroll position.
            if (mHostView instanceof IXpBinderScrollFactory) {
                curContentOffsetX = ((IXpBinderScrollFactory) mHostView).getXPBinderScrollX();
                curContentOffsetY = ((IXpBinderScrollFactory) mHostView).getXPBinderScrollY();
            } else {
                curContentOffsetX = mHostView.getScrollX();
                curContentOffsetY = mHostView.getScrollY();
            }
            if (curContentOffsetX == mContentOffsetX && curContentOffsetY == mContentOffsetY) {
                // ignore same offset
                return;
            }
            int dx = curContentOffsetX - mContentOffsetX;
            int dy = curContentOffsetY - mContentOffsetY;
            mContentOffsetX = curContentOffsetX;
            mContentOffsetY = curContentOffsetY;
            if (dx == 0 && dy == 0) {
                // ignore all zero
                return;
            }

            boolean turnPoint = false;
            // Only dy is checked, so a purely horizontal step (dy = 0) also counts as a turn.
            // Scrolling down by +10 to 100, then -5 to 95, resets mTy to 95, so tdy = 0. A further
            // -5 to 90 gives tdy = -5.
            if (!isSameDirection(dy, mLastDy)) {
                turnPoint = true;
                mTy = mContentOffsetY;
            }
            int tdx = mContentOffsetX - mTx;
            int tdy = mContentOffsetY - mTy;
            mLastDx = dx;
            mLastDy = dy;
            // The turn event fires before the scroll event for the same step.
            if (turnPoint) {
                //fire turn event
                BinderScrollHandler.super.fireEventByState("turn",mContentOffsetX,mContentOffsetY, dx, dy, tdx, tdy);
            }
            // The scroll event is sent for every step with a change, whether or not it was a turn.
            BinderScrollHandler.super.handleScrollEvent(mContentOffsetX, mContentOffsetY, dx, dy, tdx, tdy);
        }
    }
}
