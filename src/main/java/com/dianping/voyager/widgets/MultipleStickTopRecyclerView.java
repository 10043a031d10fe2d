/*
 * Keeps several list rows pinned at the top of a scrolling RecyclerView, stacked one under
 * another. Each setTopView call wraps a real view in an EmptyView placeholder, which is returned
 * to be hosted as a list row, and adds a matching TopView to a container FrameLayout. Scroll
 * callbacks and layout passes sort the TopViews by adapter position, then let each one decide
 * whether to pin. Pinning moves the real view from the placeholder into its TopView and puts a
 * spacer of equal height in the placeholder, so the list does not jump; unpinning reverses the
 * move and hides the TopView.
 */
package com.dianping.voyager.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.agentsdk.pagecontainer.OnTopViewLayoutChangeListener;
import com.dianping.agentsdk.pagecontainer.SetTopParams;
import com.dianping.shield.component.R;
import com.dianping.shield.feature.ExtraCellTopInterface;
import com.dianping.shield.feature.SetTopInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultipleStickTopRecyclerView extends StickTopRecyclerView {

    /**
     * Forced to a LinearLayoutManager by setLayoutManager, because pinning needs
     * findFirstVisibleItemPosition and adapter positions of placeholders.
     */
    protected LinearLayoutManager mLayoutManager;
    /**
     * Layout params of the most recent registration; each TopView stores the reference it was
     * built with in mTrueTopViewLp.
     */
    protected LinearLayout.LayoutParams mTopViewLp;
    /**
     * All registrations in stacking order once sorted; the vertical offset of each TopView is the
     * sum of the entries before it.
     */
    protected ArrayList<TopView> topViewArrayList = new ArrayList<>();
    protected OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Notified from TopView.setLayoutParams with the real view, its position, status and final
     * margins.
     */
    protected List<OnTopViewLayoutChangeListener> mOnTopViewLayoutChangeListeners = new ArrayList<>();

    /**
     * TopView states: STATUS_TOP means the real view sits in the pinned TopView, STATUS_FOLLOW
     * means it scrolls inside its list placeholder.
     */
    public static final int STATUS_TOP = 0;
    public static final int STATUS_FOLLOW = 1;

    public interface OnTopViewStatusChangeListener {
        void onTopViewStatusChangeListener(int statusHeight, int oldStatus, int newStatus);
    }

    /**
     * Nested placeholder types whose overrides only delegate to super; TopView itself uses the
     * types from StickTopRecyclerView.
     */
    public static class EmptyView extends LinearLayout {
        public EmptyView(Context context) {
            this(context, null);
        }

        public EmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }
    }

    public static class ActualEmptyView extends View {

        public ActualEmptyView(Context context) {
            this(context, null);
        }

        public ActualEmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }
    }

    /**
     * Pinned holder in the container for one registration; it holds either the spacer or the real
     * view, and the placeholder in the list holds the other.
     */
    private class TopView extends LinearLayout {

        private Integer status = STATUS_FOLLOW;
        /**
         * Last known adapter position of the placeholder, -1 until first resolved; the sort
         * compares this cached value.
         */
        private int mPosition = -1;
        private int viewType;
        /**
         * Last seen measured height of the real view, used to resize the spacer only when that
         * height changes.
         */
        private int mTopViewHeight = 0;
        /**
         * Extra gap above this entry, taken from SetTopParams.marginTopHeight and added into the
         * stack offsets.
         */
        private int mTopViewTopMargin = 0;

        private StickTopRecyclerView.EmptyView mEmptyView;
        private StickTopRecyclerView.ActualEmptyView mActualEmptyView;
        private View mTrueTopView;
        private LinearLayout.LayoutParams mTrueTopViewLp;

        private WeakReference<SetTopInterface> setTopInterface;
        private WeakReference<ExtraCellTopInterface> extraCellTopInterface;

        public TopView(Context context) {
            this(context, null);
        }

        public TopView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundResource(R.color.shieldc_transparent);
        }

        /**
         * Resolves the position through the layout manager only while the placeholder's params are
         * RecyclerView params, which shows it is a list child. A result of -1 keeps the old cached
         * value, so a placeholder that reports no position still sorts where it was last seen.
         */
        public int getPosition() {
            int mPosition;
            if (mEmptyView != null && mEmptyView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                int temPosition = mLayoutManager.getPosition(mEmptyView);
                if (temPosition != -1) {
                    this.mPosition = temPosition;
                }
                mPosition = this.mPosition;
            } else {
                mPosition = this.mPosition;
            }
            return mPosition;
        }

        /**
         * Unlike getPosition, this neither reads nor updates the cache and returns -1 whenever the
         * placeholder is not a list child.
         */
        public int getCurrentPosition() {
            return mEmptyView != null && mEmptyView.getLayoutParams() instanceof RecyclerView.LayoutParams ?
                    mLayoutManager.getPosition(mEmptyView) : -1;
        }

        public void setStatus(int newStatus) {
            if (status != newStatus) {
                status = newStatus;
            }
        }

        public void setTopView(View topView) {
            mTrueTopView = topView;
        }

        public void setEmptyView(StickTopRecyclerView.EmptyView emptyView) {
            mEmptyView = emptyView;
        }

        public void setActualEmptyView(StickTopRecyclerView.ActualEmptyView mActualEmptyVIew) {
            this.mActualEmptyView = mActualEmptyVIew;
        }

        /**
         * True only while one of the weak-referenced interfaces is still reachable and claims
         * viewType as a header, footer or top view. Registrations made with no interface, or with
         * viewType -1 as the two- and three-argument setTopView pass, are never alive, so their
         * TopView stays hidden.
         */
        protected boolean stillAlive() {
            return (extraCellTopInterface != null && extraCellTopInterface.get() != null && viewType >= 0 &&
                    (extraCellTopInterface.get().isHeaderTopView(viewType) ||
                            extraCellTopInterface.get().isFooterTopView(viewType))) ||
                    (setTopInterface != null && setTopInterface.get() != null && viewType >= 0 &&
                            setTopInterface.get().isTopView(viewType));
        }

        /**
         * Decides pinned versus following for one entry and moves the real view between holders
         * when the state flips.
         */
        public void checkAndSetTopStateChange() {
            if (mEmptyView != null && mEmptyView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                if (!stillAlive()) {
                    setVisibility(GONE);
                } else {
                    // Pin line for this entry: the heights and gaps of the entries before it plus
                    // its own gap.
                    int topMargin = findTopOfTopViewInContainer(this) + mTopViewTopMargin;
                    boolean isSetTop = false;
                    final int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                    // The placeholder's row is already above the first visible row, so it must be
                    // pinned regardless of pixel positions.
                    if (firstPosition > getPosition()) {
                        isSetTop = true;
                    } else if (topMargin >= 0) {
                        Rect rect = new Rect();
                        mEmptyView.getHitRect(rect);
                        if (rect.height() > 0 && rect.width() > 0) {
                            isSetTop = mTopMargin + rect.top <= topMargin;
                        }
                    }
                    if (!isSetTop && status == STATUS_TOP) {
                        setStatus(STATUS_FOLLOW);
                        // Reapplying the same params runs the override below, which adds
                        // mTopMargin again and tells listeners about the FOLLOW state.
                        setLayoutParams(getLayoutParams());
                        // Parent checks keep the swap from running twice when the views are
                        // already in place.
                        if (mTrueTopView.getParent() != mEmptyView) {
                            MultipleStickTopRecyclerView.TopView.this.removeView(mTrueTopView);
                            // Real view goes back into the list row and the spacer returns to the
                            // TopView, so the row keeps its height and the TopView can be hidden.
                            mEmptyView.addView(mTrueTopView, mTrueTopViewLp);
                            mEmptyView.removeView(mActualEmptyView);
                            MultipleStickTopRecyclerView.TopView.this.addView(mActualEmptyView);
                        }
                        MultipleStickTopRecyclerView.TopView.this.setVisibility(GONE);
                    } else if (isSetTop && status == STATUS_FOLLOW) {
                        setStatus(STATUS_TOP);
                        // The pinned offset is set fresh to the pin line; mTopMargin is cleared
                        // first so the override adds nothing on top.
                        getMarginParams().topMargin = topMargin;
                        mTopMargin = 0;
                        setLayoutParams(getLayoutParams());
                        if (mTrueTopView.getParent() == mEmptyView) {
                            // Spacer moves into the list row with the real view's height, so rows
                            // below do not shift when the real view leaves.
                            mEmptyView.removeView(mTrueTopView);
                            MultipleStickTopRecyclerView.TopView.this.removeView(mActualEmptyView);
                            mEmptyView.addView(mActualEmptyView);
                            MultipleStickTopRecyclerView.TopView.this.addView(mTrueTopView, mTrueTopViewLp);
                        }
                        MultipleStickTopRecyclerView.TopView.this.setVisibility(VISIBLE);
                    }
                }
            } else {
                setVisibility(View.GONE);
            }
        }

        /**
         * Adds the inherited mTopMargin to topMargin in place on the given params object, so each
         * call with unchanged params shifts it again unless topMargin was reassigned first.
         */
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                (((ViewGroup.MarginLayoutParams) params).topMargin)
                        += mTopMargin;
                if (mOnTopViewLayoutChangeListeners.size() > 0) {
                    for (int i = 0; i < mOnTopViewLayoutChangeListeners.size(); i++) {
                        mOnTopViewLayoutChangeListeners.get(i).onLayoutLocationChangeListener(
                                mTrueTopView,
                                getPosition(),
                                status, (ViewGroup.MarginLayoutParams) params
                        );
                    }
                }
            }
            super.setLayoutParams(params);
        }

        /**
         * Cast holds because the TopView is added to a FrameLayout, whose params are
         * MarginLayoutParams; null before the TopView is attached.
         */
        public ViewGroup.MarginLayoutParams getMarginParams() {
            return (getLayoutParams() != null) ?
                    (ViewGroup.MarginLayoutParams) getLayoutParams() : null;
        }

        /**
         * Keeps the spacer exactly as tall as the real view, so either holder reserves the same
         * space. Example: real view grows from 0 to 120, so spacer height becomes 120 and it is
         * remeasured EXACTLY at 120.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (mTopViewHeight != mTrueTopView.getMeasuredHeight()) {
                mTopViewHeight = mTrueTopView.getMeasuredHeight();
                if (mTopViewHeight != mActualEmptyView.getMeasuredHeight()) {
                    ViewGroup.LayoutParams lParams;
                    if (mActualEmptyView.getLayoutParams() == null) {
                        lParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                mTopViewHeight);
                    } else {
                        lParams = mActualEmptyView.getLayoutParams();
                        lParams.height = mTopViewHeight;
                    }
                    mActualEmptyView.setLayoutParams(lParams);
                    int emptyHeight = MeasureSpec.makeMeasureSpec(lParams.height,
                            MeasureSpec.EXACTLY);
                    mActualEmptyView.measure(mActualEmptyView.getMeasuredWidthAndState(), emptyHeight);
                }
            }
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public MultipleStickTopRecyclerView(Context context) {
        super(context);
    }

    public MultipleStickTopRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes 0 as the vertical overscroll limit, so vertical scrolling cannot go past the content
     * edges.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Upward overscroll that is not clamped can reveal placeholders, so states are rechecked
        // before the default handling.
        if (scrollY < 0 && !clampedY) {
            checkAndSetTopViewListStateChange();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Sorting comes first because each entry's pin line depends on the entries ahead of it in the
     * list.
     */
    protected void checkAndSetTopViewListStateChange() {
        if (!topViewArrayList.isEmpty()) {
            sortTopViewList();
            for (TopView topView : topViewArrayList) {
                topView.checkAndSetTopStateChange();
            }
        }
    }

    /**
     * Orders by cached mPosition, with null entries first; positions are refreshed by getPosition
     * during the checks, so the order reflects the last pass. Any exception from sorting is
     * ignored.
     */
    protected void sortTopViewList() {
        try {
            Collections.sort(topViewArrayList, new Comparator<TopView>() {
                @Override
                public int compare(TopView v1, TopView v2) {
                    int ret = 0;
                    if (v1 == null && v2 == null) {
                        ret = 0;
                    } else if (v1 == null) {
                        ret = -1;
                    } else if (v2 == null) {
                        ret = 1;
                    } else if (v1.mPosition < v2.mPosition) {
                        ret = -1;
                    } else if (v1.mPosition > v2.mPosition) {
                        ret = 1;
                    }
                    return ret;
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Stores the scroll offset in the inherited mTopMargin; the next entry that pins consumes and
     * clears it.
     */
    @Override
    public void setRecyclerViewScrollChanged(int topMargin) {
        mTopMargin = topMargin;
        checkAndSetTopViewListStateChange();
    }

    public void setOnScrollChangedListener(MultipleStickTopRecyclerView.OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    /**
     * Null and already-registered listeners are skipped; no removal exists here.
     */
    @Override
    public void setOnTopViewLayoutChangeListener(OnTopViewLayoutChangeListener onTopViewLayoutChangeListener) {
        if (onTopViewLayoutChangeListener != null &&
                !mOnTopViewLayoutChangeListeners.contains(onTopViewLayoutChangeListener)) {
            mOnTopViewLayoutChangeListeners.add(onTopViewLayoutChangeListener);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any other manager type is replaced by a new LinearLayoutManager, so mLayoutManager is
        // never null after this call.
        mLayoutManager = (layout instanceof LinearLayoutManager) ? (LinearLayoutManager) layout :
                new LinearLayoutManager(getContext());
        super.setLayoutManager(mLayoutManager);
    }

    @Override
    public StickTopRecyclerView.EmptyView setTopView(final FrameLayout containerLayout, final View newTopView, SetTopParams
            setTopParams) {
        return setTopView(null, null, -1, containerLayout, newTopView,
                setTopParams);
    }

    public StickTopRecyclerView.EmptyView setTopView(final ExtraCellTopInterface setTopInterface, int viewType, final FrameLayout containerLayout, final View newTopView,
                                SetTopParams setTopParams) {
        return setTopView(setTopInterface, null, viewType, containerLayout, newTopView,
                setTopParams);
    }

    public StickTopRecyclerView.EmptyView setTopView(final SetTopInterface setTopInterface, int viewType, final FrameLayout containerLayout, final View newTopView,
                                SetTopParams setTopParams) {
        return setTopView(null, setTopInterface, viewType, containerLayout, newTopView,
                setTopParams);
    }

    /**
     * Builds the placeholder and TopView pair and returns the placeholder, which must become a
     * child of this RecyclerView before pinning or positioning happens.
     */
    public StickTopRecyclerView.EmptyView setTopView(final ExtraCellTopInterface extraCellTopInterface, final SetTopInterface setTopInterface, int viewType, final FrameLayout containerLayout, final View newTopView,
                                SetTopParams setTopParams) {

        final int mTopViewTopMargin = (setTopParams != null) ? setTopParams.marginTopHeight : 0;
        final TopView topView = new TopView(getContext());
        final StickTopRecyclerView.EmptyView emptyView = new StickTopRecyclerView.EmptyView(getContext());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setBackgroundResource(R.color.shieldc_transparent);
        // Shared field holds the latest registration's params; each TopView keeps its own copy
        // of the reference for moving its real view.
        mTopViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // LinearLayout params on the view are reused as the same object; other params only supply
        // width and height to fresh MATCH_PARENT by WRAP_CONTENT params.
        if (newTopView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            mTopViewLp = (LinearLayout.LayoutParams) newTopView.getLayoutParams();
        } else if (newTopView.getLayoutParams() != null) {
            mTopViewLp.width = newTopView.getLayoutParams().width;
            mTopViewLp.height = newTopView.getLayoutParams().height;
        }

        emptyView.addView(newTopView, mTopViewLp);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        final StickTopRecyclerView.ActualEmptyView actualEmptyView = new StickTopRecyclerView.ActualEmptyView(getContext());
        actualEmptyView.setBackgroundResource(R.color.shieldc_transparent);

        // TopView starts with the spacer and the placeholder with the real view, which matches
        // STATUS_FOLLOW.
        topView.addView(actualEmptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        topView.setOrientation(LinearLayout.VERTICAL);
        topView.setTopView(newTopView);
        topView.mTrueTopViewLp = mTopViewLp;
        topView.setEmptyView(emptyView);
        topView.setActualEmptyView(actualEmptyView);

        topView.mTopViewTopMargin = mTopViewTopMargin;
        // Hidden until checkAndSetTopStateChange pins it.
        topView.setVisibility(View.GONE);
        if (setTopInterface != null) {
            topView.setTopInterface = new WeakReference<>(setTopInterface);
        }

        if (extraCellTopInterface != null) {
            topView.extraCellTopInterface = new WeakReference<>(extraCellTopInterface);
        }

        topView.viewType = viewType;
        // Appended unsorted; checks and the first layout listener sort the list before offsets are
        // computed.
        topViewArrayList.add(topView);
        FrameLayout.LayoutParams topViewParams;
        topViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added as the last child, so it draws over earlier container children.
        containerLayout.addView(topView, containerLayout.getChildCount(), topViewParams);

        topView.getViewTreeObserver().dispatchOnGlobalLayout();
        // Observer of a view not yet attached is merged into the window's observer on attach. This
        // one-shot listener waits until the placeholder is a direct child of this RecyclerView,
        // places the TopView below earlier entries, then unregisters.
        emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (emptyView.getParent() == MultipleStickTopRecyclerView.this) {
                    ViewGroup.MarginLayoutParams lParams = topView.getMarginParams();
                    sortTopViewList();
                    lParams.topMargin = findTopOfTopViewInContainer(topView) + topView.mTopViewTopMargin;
                    topView.setLayoutParams(topView.getLayoutParams());
                    emptyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Stays registered, rechecking every entry on each layout pass while the placeholder is a
        // list child.
        emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (emptyView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                    checkAndSetTopViewListStateChange();
                }
            }
        });

        return emptyView;
    }

    @Override
    public StickTopRecyclerView.EmptyView setTopView(FrameLayout containerLayout, View newTopView) {
        return setTopView(containerLayout, newTopView, null);
    }

    /**
     * Changes the gap of every entry whose real view matches; the new value applies on the next
     * check. setTopParams must not be null.
     */
    @Override
    public void updateSetTopParams(View topView, SetTopParams setTopParams) {
        if (!topViewArrayList.isEmpty()) {
            for (TopView view : topViewArrayList) {
                if (view.mTrueTopView == topView) {
                    view.mTopViewTopMargin = setTopParams.marginTopHeight;
                }
            }
        }
    }

    /**
     * True for any registered real view, whether it is pinned or following.
     */
    @Override
    public boolean isTop(final View topView) {
        boolean result = false;
        for (TopView view : topViewArrayList) {
            if (topView == view.mTrueTopView) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sums each earlier entry's gap plus its real view height, with height 0 for a GONE real view,
     * stopping at topView. Pinned state is not checked. Example: A has gap 0 and height 100, B has
     * gap 10 and height 50, so C gets 160. An unregistered view gets 0.
     */
    protected int findTopOfTopViewInContainer(TopView topView) {

        if (topView != null && !topViewArrayList.isEmpty()) {
            int top = 0;

            for (TopView view : topViewArrayList) {
                if (view != topView) {
                    top += view.mTopViewTopMargin +
                            ((view != null && view.mTrueTopView != null &&
                                    view.mTrueTopView.getVisibility() != View.GONE) ? view.mTrueTopView.getMeasuredHeight() : 0);
                } else {
                    return top;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Exceptions thrown by the parent's detach handling are swallowed.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }
}
