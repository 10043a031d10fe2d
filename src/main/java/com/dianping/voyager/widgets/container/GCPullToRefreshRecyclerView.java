/*
 * Wraps a RecyclerView in the pull-to-refresh base so the list can be pulled from its top or its
 * bottom. createRefreshableView supplies the inner list, reading the sticky-top flag from XML, and
 * every constructor installs a header loading view built from the shared theme manager.
 * isReadyForPullDown and isReadyForPullUp look at the current children to decide whether a pull
 * may begin. Scroll changes of the container go to an optional listener and, when the inner list
 * is a StickTopRecyclerView, are also pushed into it as a negated vertical offset.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.voyager.widgets.StickTopRecyclerView;

/**
 * Implementation class of the PullToRefreshRecyclerView which provides the ability for pulling-refresh list
 *
 */
public class GCPullToRefreshRecyclerView extends GCPullToRefreshBase<RecyclerView> {

    /**
     * May be null; every forwarding path checks it before calling.
     */
    private OnScrollChangedListener mOnScrollChangedListener;
    private RecyclerView mRecyclerView;
    /**
     * Set only when the XML attribute is present, so an unset attribute leaves it false.
     */
    protected boolean needMultiStickTop;
    /**
     * Each instance builds its own theme package through the shared theme manager's generator.
     */
    private PageContainerThemePackage pageContainerThemePackage;

    public interface OnScrollChangedListener {

        public void onScrollChanged(int l, int t, int ol, int ot);

    }

    public GCPullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        pageContainerThemePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        // The header view is created with a null attribute set, so it takes only the theme's
        // defaults.
        setHeaderLoadingView(pageContainerThemePackage.getPageContainerViewResCreate().createHeaderView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, RecyclerView scrollView) {
        super(context, scrollView);
        mRecyclerView = scrollView;
        init(context, null);
        pageContainerThemePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        setHeaderLoadingView(pageContainerThemePackage.getPageContainerViewResCreate().createHeaderView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context) {
        super(context);
        pageContainerThemePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        setHeaderLoadingView(pageContainerThemePackage.getPageContainerViewResCreate().createHeaderView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageContainerThemePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        setHeaderLoadingView(pageContainerThemePackage.getPageContainerViewResCreate().createHeaderView(context, null));
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GCPullToRefreshRecyclerView);
        if (typedArray != null) {
            // hasValue keeps an absent attribute from overwriting the current flag.
            if (typedArray.hasValue(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop)) {
                needMultiStickTop = typedArray.getBoolean(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop, false);
            }
        }
        // A list assigned before this call is reused; a PageContainerRecyclerView is built only
        // when none exists.
        if (mRecyclerView == null) {
            mRecyclerView = new PageContainerRecyclerView(context, attrs);
        }
        return mRecyclerView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Mirrors visibility onto the inner list so the two always match.
        getRefreshableView().setVisibility(visibility);
    }

    @Override
    protected boolean isReadyForPullDown() {
        boolean isReady = true;

        // With no children the list counts as scrolled to the top, so an empty list can still be
        // pulled.
        if (mRefreshableView.getChildCount() > 0) {
            /**
             * 如是LinearLayoutManager，改用findFirstCompletelyVisibleItemPosition判断
             */
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // Item 0 must be fully visible; if its top sits at -5px it is only partly shown,
                // the first complete item becomes 1, and the pull is refused.
                int firstComPos = ((LinearLayoutManager) mRefreshableView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
                isReady = (firstComPos == 0);
            } else {
                // For other layout managers the first child must be adapter position 0 with its
                // top at or below the list's top edge.
                isReady = mRefreshableView.getChildPosition(mRefreshableView.getChildAt(0)) == 0 ?
                        (mRefreshableView.getChildAt(0).getTop() >= 0) : false;
            }
        }
        return isReady;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // An empty list counts as being at the bottom, matching isReadyForPullDown.
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // The last child is taken as the last visible adapter position.
        int lastVisiblePosition = mRefreshableView.getChildPosition(mRefreshableView
                .getChildAt(mRefreshableView.getChildCount() - 1));
        // With 20 items the check passes only when position 19 is laid out; the pull then also
        // needs that child's bottom to be no lower than the list's bottom.
        if (lastVisiblePosition >= mRefreshableView.getAdapter().getItemCount() - 1) {
            return mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1).getBottom() <= mRefreshableView
                    .getBottom();
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int ol, int ot) {
        super.onScrollChanged(l, t, ol, ot);
        if (mRefreshableView instanceof StickTopRecyclerView) {
            ((StickTopRecyclerView) mRefreshableView).setRecyclerViewScrollChanged(-getScrollY());
        }
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, ol, ot);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
        // The inner list's scroll events also reach the same listener; because the bridge reads
        // the field on each call, setting a new listener or null later changes both paths.
        if (mRefreshableView instanceof StickTopRecyclerView) {
            ((StickTopRecyclerView) mRefreshableView).setOnScrollChangedListener(new PageContainerRecyclerView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int ol, int ot) {
                    if (mOnScrollChangedListener != null) {
                        mOnScrollChangedListener.onScrollChanged(l, t, ol, ot);
                    }
                }
            });
        }
    }

    public void setFirstItemScrollListener(final FirstItemScrollListener firstItemScrollListener) {
        // Only a StickTopRecyclerView gets the listener; any other inner list ignores it, and a
        // null listener is tolerated by the wrapper.
        if (mRefreshableView instanceof StickTopRecyclerView) {
            ((StickTopRecyclerView) mRefreshableView).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onScrollChanged(int l, int t, boolean isFirst) {
                    if (firstItemScrollListener != null) {
                        firstItemScrollListener.onScrollChanged(l, t, isFirst);
                    }
                }
            });
        }
    }

}
