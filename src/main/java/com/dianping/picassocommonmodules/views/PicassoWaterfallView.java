/*
 * Hosts a RecyclerView inside a bounce container, lays it out as a staggered grid and tracks the
 * child's accumulated scroll so the position can be reported and restored. setAdapter and
 * setLayoutManagerAndDecoration prepare the list. addOffsetListener then keeps allOffsetX and
 * allOffsetY current and calls the load-more listener when the last item shows at rest. While a
 * pull-down, load-more or notify flag is set, addScrollTopListener registers a one-shot listener
 * that refreshes the adapter once the list rests near its top. scrollTo and smoothScrollTo turn
 * absolute targets into deltas from the tracked offsets.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.ListComponentView;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.picassocontroller.widget.IndexBar;
import com.dianping.util.ViewUtils;
import com.dianping.xpbinderagent.IXpBinderScrollFactory;
import com.dianping.xpbinderagent.IXpBinderViewFactory;

import java.lang.ref.WeakReference;

public class PicassoWaterfallView extends BaseBounceView<RecyclerView> implements ListComponentView, IndexBar.OnSelectedListener, IXpBinderViewFactory, IXpBinderScrollFactory {

    private PCSWaterfallAdapter adapter = null;

    /**
     * Models cached by position; computeVerticalScrollOffset reads entry 0 to add the first item's
     * height.
     */
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();

    // 用于加载更多时候的判断
    private boolean isLoadMore = false;
    // 用于下拉刷新
    private boolean isPullDown = false;

    // 用于处理局部刷新的滚动
    private boolean needNotify = false;

    private IndexBar mIndexBar;

    private Context mContext;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Created lazily by addOffsetListener and then reused, so repeated calls never stack copies.
     */
    private RecyclerView.OnScrollListener offsetListener;

    /**
     * Built once in the constructor; it removes itself after it fires, and addScrollTopListener
     * re-adds it.
     */
    private RecyclerView.OnScrollListener scrollTopListener;

    private SpacesItemDecoration spacesItemDecoration;

    // 记录子view滚动距离
    private int allOffsetX = 0;

    /**
     * Vertical counterpart of allOffsetX. Both are reset when a new inner view is created and
     * clamped at 0 by the offset listener.
     */
    private int allOffsetY = 0;


    public PicassoWaterfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // 滑动到顶部以后再调用一次 notifyDataSetChanged，然后移除监听
        scrollTopListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only when scrolling stops. The smallest first-visible position across all
                // spans counts as the top when it is 0 or 1; for example, spans showing 1 and 3
                // give 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager llm = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
                        int[] mCompletelyFirstPositions = llm.findFirstVisibleItemPositions(null);
                        int firstTop = mCompletelyFirstPositions[0];
                        for (int i : mCompletelyFirstPositions) {
                            if (i < firstTop) {
                                firstTop = i;
                            }
                        }
                        if (firstTop <= 1) {
                            getInnerView().getAdapter().notifyDataSetChanged();
                            if (getInnerView().getAdapter() instanceof PCSWaterfallAdapter) {
                                ((PCSWaterfallAdapter) getInnerView().getAdapter()).notifyUpdateView();
                            }
                            // Removing itself makes this a single refresh for each
                            // addScrollTopListener call.
                            recyclerView.removeOnScrollListener(scrollTopListener);
                        }
                    }
                }
            }
        };
    }


    public PicassoWaterfallView(Context context) {
        this(context, null);
    }

    // 累加滚动偏移量，滑动到底部时触发加载更多
    public void addOffsetListener() {
        if (offsetListener == null) {
            offsetListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    OnLoadMoreListener onLoadMoreListener1 = getOnLoadMoreListener();
                    // Runs only at rest, with a staggered grid and a registered listener. The
                    // largest last-visible position over all spans is compared with the last
                    // adapter index. With 20 items and spans ending at 17 and 19, 19 >= 19 fires
                    // onLoadMore.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            if (onLoadMoreListener1 == null) {
                                return;
                            }
                            StaggeredGridLayoutManager llm = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
                            int[] mLastPositions = llm.findLastVisibleItemPositions(null);
                            int lastBottom = mLastPositions[0];
                            for (int i : mLastPositions) {
                                if (i > lastBottom) {
                                    lastBottom = i;
                                }
                            }
                            if (lastBottom >= adapter.getItemCount() - 1) {
                                onLoadMoreListener1.onLoadMore();
                            }
                        }
                    }

                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Offsets are summed from per-event deltas rather than read from the view, so
                    // they reflect only the events seen since the last reset.
                    super.onScrolled(recyclerView, dx, dy);
                    // 累加子view的滚动距离
                    allOffsetX += dx;
                    allOffsetY += dy;
                    // 偏移量不小于0
                    if (allOffsetX <= 0) {
                        allOffsetX = 0;
                    }
                    if (allOffsetY <= 0) {
                        allOffsetY = 0;
                    }
                }
            };
        }
        // Removing before adding keeps exactly one registration however often this method is
        // called.
        if (getInnerView() != null && offsetListener != null) {
            getInnerView().removeOnScrollListener(offsetListener);
            getInnerView().addOnScrollListener(offsetListener);
        }
    }

    public void setSectionIndicator(SectionIndexer sectionIndicator) {
        // The index bar is created and added once, 20 dp wide and vertically centered on the right
        // edge; later calls reuse it.
        if (mIndexBar == null) {
            mIndexBar = new IndexBar(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PicassoUtils.dip2px(getContext(), 20), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            addView(mIndexBar, layoutParams);
        }

        // The height fits all sections: 5 sections with an item height of 40 give 5*40+20 = 220. A
        // null indexer or null sections set it to 0.
        int height = 0;
        if (mIndexBar.getLayoutParams() != null) {
            if (sectionIndicator != null && sectionIndicator.getSections() != null) {
                height = sectionIndicator.getSections().length * mIndexBar.getItemHeight() + 20;
            }
            mIndexBar.getLayoutParams().height = height;
        }

        mIndexBar.setSectionIndicator(sectionIndicator);
        mIndexBar.setOnSelectedListener(this);
    }

    public void setIndicatorColor(String color) {
        if (mIndexBar != null) {
            mIndexBar.setIndexColor(color);
        }
    }

    public SparseArray<PicassoModel> getCachedItems() {
        return cachedItems;
    }

    @Keep
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Callers must pass a PCSWaterfallAdapter, or the cast throws ClassCastException. The
        // load-more check reads the item count from this field.
        this.adapter = (PCSWaterfallAdapter) adapter;
        if (this.getInnerView() != null) {
            this.getInnerView().setAdapter(adapter);
        }
    }

    public void setLayoutManagerAndDecoration(WaterfallModel viewModel, WaterfallModel oldViewModel) {
        if (this.getInnerView() != null) {
            // A new layout manager is installed only on first bind (no old model or no old
            // adapter) or when the column count or orientation changed; other updates keep the
            // existing manager.
            if (oldViewModel == null || oldViewModel.adapter == null || viewModel.columnCount != oldViewModel.columnCount || viewModel.orientation != oldViewModel.orientation) {
                setLayoutManager(this.getInnerView(), viewModel.columnCount, viewModel.orientation);
            }
            // The spacing decoration is rebuilt under the same first-bind rule or when any spacing
            // value changed, with dp values converted to pixels first.
            if (oldViewModel == null || oldViewModel.adapter == null ||
                    viewModel.columnSpacing != oldViewModel.columnSpacing ||
                    viewModel.columnMargin != oldViewModel.columnMargin ||
                    viewModel.rowSpacing != oldViewModel.rowSpacing) {
                if (spacesItemDecoration != null) {
                    this.getInnerView().removeItemDecoration(spacesItemDecoration);
                }
                spacesItemDecoration = new SpacesItemDecoration(ViewUtils.dip2px(this.mContext, viewModel.columnSpacing), ViewUtils.dip2px(this.mContext, viewModel.columnMargin), ViewUtils.dip2px(this.mContext, viewModel.rowSpacing));
                this.getInnerView().addItemDecoration(spacesItemDecoration);
            }
        }
    }

    public void setLayoutManager(RecyclerView recyclerView, int spanCount, int orientation) {
        // 关闭item动画
        recyclerView.setItemAnimator(null);
        // The anonymous subclass changes only how the vertical scroll offset is reported.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation) {
            @Override
            public int computeVerticalScrollOffset(RecyclerView.State state) {
                int scrollOffset = 0;
                // The smallest fully visible position over all spans is taken as the first item.
                int[] positions = findFirstCompletelyVisibleItemPositions(null);
                int firstItem = positions[0];
                for (int pos : positions) {
                    if (pos < firstItem) {
                        firstItem = pos;
                    }
                }
                // With refresh enabled and a valid first item, the offset starts from the inner
                // view's own scrollY. Once item 0 is no longer the first fully visible item, the
                // cached height of item 0 is added and allOffsetY is used when it is larger. For
                // example, scrollY 0 plus height 150 against allOffsetY 600 gives 600. Otherwise
                // the grid's standard computation is used.
                if (isRefreshEnable() && firstItem != RecyclerView.NO_POSITION) {
                    PicassoModel itemPicassoModel = getCachedItems().get(0);
                    scrollOffset = recyclerView.getScrollY();
                    if (firstItem != 0) {
                        if (itemPicassoModel != null && !itemPicassoModel.isNull()) {
                            scrollOffset += itemPicassoModel.getViewParams().height;
                        }
                        if (scrollOffset <= allOffsetY) {
                            scrollOffset = allOffsetY;
                        }
                    }
                } else {
                    scrollOffset = super.computeVerticalScrollOffset(state);
                }
                return scrollOffset;
            }

        });
    }

    public void addScrollTopListener() {
        // The listener is attached only while a pull-down, load-more or notify flag is set;
        // removing it first avoids a second registration.
        if (scrollTopListener != null && (isPullDown || isLoadMore || needNotify)) {
            this.getInnerView().removeOnScrollListener(scrollTopListener);
            this.getInnerView().addOnScrollListener(scrollTopListener);
        }
    }

    @Keep
    @Override
    public PCSWaterfallAdapter getAdapter() {
        return adapter;
    }

    @Keep
    @Override
    public RecyclerView setInnerView(Context context) {
        // A new inner view resets both tracked offsets so they start from the top of the new list.
        RecyclerView view = new RecyclerView(context);
        view.setNestedScrollingEnabled(true);
        allOffsetX = 0;
        allOffsetY = 0;
        view.setClipChildren(false);
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        return view;
    }

    public void moveToPosition(int n, boolean smooth) {
        if (this.getInnerView().getLayoutManager() != null) {
            // Layout managers other than the staggered grid use the plain position scroll.
            if (!(this.getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                defaultScrollTo(n, smooth);
            } else {
                int firstItem = 0;
                int lastItem = 0;
                StaggeredGridLayoutManager llm = (StaggeredGridLayoutManager) this.getInnerView().getLayoutManager();
                int[] mFirstPositions = llm.findFirstVisibleItemPositions(null);
                int[] mLastPositions = llm.findLastVisibleItemPositions(null);
                int firstTop = firstItem = mFirstPositions[0];
                int lastBottom = lastItem = mLastPositions[0];

                // The first loop picks the smallest valid first position and skips NO_POSITION
                // entries; the second loop picks the largest last position.
                for (int i : mFirstPositions) {
                    if (i != RecyclerView.NO_POSITION && (firstTop == RecyclerView.NO_POSITION || i < firstTop)) {
                        firstTop = firstItem = i;
                    }
                }
                for (int i : mLastPositions) {
                    if (lastBottom < i) {
                        lastItem = lastBottom = i;
                    }
                }

                // Targets before or after the visible range use a position scroll. A visible
                // target is scrolled by its child's top so it lands at the top edge; for example,
                // first 10 and n 12 read child 2 and scroll by its top.
                if (n < firstItem) {
                    defaultScrollTo(n, smooth);
                } else if (n <= lastItem) {
                    int top = this.getInnerView().getChildAt(n - firstItem).getTop();
                    if(smooth) {
                        this.getInnerView().smoothScrollBy(0, top);
                    }else {
                        this.getInnerView().scrollBy(0, top);
                    }
                } else {
                    defaultScrollTo(n, smooth);
                }
            }
        }
    }

    /**
     * Plain RecyclerView position scroll, animated when smooth is true.
     */
    public void defaultScrollTo(int n, boolean smooth) {
        if(smooth) {
            this.getInnerView().smoothScrollToPosition(n);
        }else {
            this.getInnerView().scrollToPosition(n);
        }
    }

    @Keep
    @Override
    public void onUnselected() {
    }

    @Keep
    @Override
    public void onSelected(int firstCharPosition, int sectionIndex) {
        // The section index itself is used as the adapter position to jump to, without animation.
        moveToPosition(sectionIndex, false);
    }

    @Override
    public WeakReference<View> getXpbInnerView() {
        // A new weak reference is made on each call, so the caller does not hold the inner view
        // strongly.
        return new WeakReference<View>(this.getInnerView());
    }

    @Override
    public int getXPBinderScrollX() {
        // Reports the offsets tracked by the offset listener.
        return allOffsetX;
    }

    @Override
    public int getXPBinderScrollY() {
        return allOffsetY;
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }


    /**
     * Gives each non-full-span item the same total horizontal offset, so columns stay equal in
     * width while inner gaps equal spacing and outer edges equal padding.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int padding;
        private int bottom;

        public SpacesItemDecoration(int space, int padding, int bottom) {
            this.spacing = space;
            this.padding = padding;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Skip items that are not laid out by a StaggeredGridLayoutManager
            if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                return;
            }

            StaggeredGridLayoutManager.LayoutParams glp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            StaggeredGridLayoutManager g = (StaggeredGridLayoutManager) parent.getLayoutManager();
            int spanCount = g.getSpanCount();
            int spaceIndex = glp.getSpanIndex();
            // The per-item horizontal share is computed with integer arithmetic before widening to
            // float. With spacing 10, padding 20 and 2 spans it is (10+40)/2 = 25. Span 0 gets
            // left 20 and right 5, and span 1 gets left 5 and right 20, so the gap between columns
            // is 10 and each edge keeps 20.
            float eacnSpace = (spacing * (spanCount - 1) + padding * 2) / spanCount;
            // Full-span items get no offsets at all, including no bottom spacing.
            if (!glp.isFullSpan()) {
                outRect.left = (int) ((spanCount > 1 ? spaceIndex * (eacnSpace - padding * 2) / (float) (spanCount - 1) : 0) + padding);
                outRect.right = (int) eacnSpace - outRect.left;
                outRect.bottom = bottom;
            }
        }
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreActionListener) {
        this.onLoadMoreListener = onLoadMoreActionListener;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public boolean isPullDown() {
        return isPullDown;
    }

    public void setPullDown(boolean pullDown) {
        isPullDown = pullDown;
    }

    public int getAllOffsetX() {
        return allOffsetX;
    }

    public void setAllOffsetX(int allOffsetX) {
        this.allOffsetX = allOffsetX;
    }

    public int getAllOffsetY() {
        return allOffsetY;
    }

    public void setAllOffsetY(int allOffsetY) {
        this.allOffsetY = allOffsetY;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    // y 不大于0时回到顶部，否则按累计偏移量滚动差值
    public void smoothScrollTo(int x, int y) {
        if (y <= 0) {
            this.moveToPosition(0, true);
        } else {
            // For example, a target y of 800 with allOffsetY 500 scrolls down by 300; a target
            // below the current offset gives a negative delta and scrolls back up.
            this.getInnerView().smoothScrollBy(x - allOffsetX, y - allOffsetY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Same rule as smoothScrollTo but without animation. This override never calls the
        // container's own scrollTo, so it moves only the inner list.
        if (y <= 0) {
            this.moveToPosition(0, false);
        } else {
            this.getInnerView().scrollBy(x - allOffsetX, y - allOffsetY);
        }
    }
}
