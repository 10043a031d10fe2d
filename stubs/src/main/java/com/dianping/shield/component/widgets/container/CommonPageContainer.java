// Stand-in for the Shield component page container: a list of the agents' cells with loading,
// error and success states.
package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.pagecontainer.CommonPageContainerFunctionInterface;
import com.dianping.agentsdk.pagecontainer.RecyclerViewPageContainerInterface;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.feature.PositionInfoInterface;
import com.dianping.voyager.widgets.container.GCPullToRefreshBase;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;

public class CommonPageContainer implements PageContainerInterface<PageContainerRecyclerView>,
        CommonPageContainerFunctionInterface, RecyclerViewPageContainerInterface, PositionInfoInterface {

    public enum CommonPageContainerType {
        NORMAL, PULL_TO_X
    }

    public enum PullToRefreshMode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
    }

    /** Called when the user taps the error view to load again. */
    public interface OnRetryListener {
        void onRetry();
    }

    private final Context context;
    private FrameLayout rootView;
    private PageContainerRecyclerView recyclerView;
    private ProgressBar loadingView;
    private TextView errorView;
    private CommonPageContainerType pageContainerType = CommonPageContainerType.NORMAL;
    private PullToRefreshMode pullToRefreshMode = PullToRefreshMode.DISABLED;
    private final PageContainerThemePackage themePackage;
    private OnRetryListener retryListener;
    private LoadErrorEmptyView.LoadRetryListener loadRetryListener;
    /** 0 loading, 1 success (the default, for pages that never set a state), 2 error. */
    private int state = 1;
    private Integer backgroundColor;

    public CommonPageContainer(Context context) {
        this.context = context;
        this.themePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        this.recyclerView = new PageContainerRecyclerView(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(context);
            rootView.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Of the theme, this stub uses only the side margins, as list padding; its
            // pull-to-refresh art and header view maker go unused because no refresh header is
            // built here.
            recyclerView.setPadding(themePackage.getLeftMargin(), 0, themePackage.getRightMargin(), 0);
            loadingView = new ProgressBar(context);
            rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            errorView = new TextView(context);
            errorView.setText("加载失败，点击重试");
            errorView.setGravity(Gravity.CENTER);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null || loadRetryListener != null) {
                        setLoading();
                    }
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                    if (loadRetryListener != null) {
                        loadRetryListener.loadRetry(v);
                    }
                }
            });
            rootView.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (backgroundColor != null) {
                rootView.setBackgroundColor(backgroundColor);
            }
            showState();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public PageContainerRecyclerView getAgentContainerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /** The frame holding the list, where overlays such as hovering cells are added. */
    @Override
    public View getRecyclerViewRootView() {
        return rootView;
    }

    @Override
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    @Override
    public int getScrollY() {
        return recyclerView.computeVerticalScrollOffset();
    }

    public void setPageContainerType(CommonPageContainerType type) {
        this.pageContainerType = type;
    }

    public CommonPageContainerType getPageContainerType() {
        return pageContainerType;
    }

    /**
     * This stub only stores the mode for getPullToRefreshMode; nothing here reads it, so no
     * refresh header is built and a pull does nothing, whereas Shield's container uses the mode to
     * turn pulling down or up to refresh on.
     */
    public void setPullToRefreshMode(PullToRefreshMode mode) {
        this.pullToRefreshMode = mode;
    }

    /** The pull-to-refresh mode given as the refresh view's mode. */
    public void setMode(GCPullToRefreshBase.Mode mode) {
        this.pullToRefreshMode = PullToRefreshMode.valueOf(mode.name());
    }

    public PullToRefreshMode getPullToRefreshMode() {
        return pullToRefreshMode;
    }

    public PageContainerThemePackage getThemePackage() {
        return themePackage;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void setLoadRetryListener(LoadErrorEmptyView.LoadRetryListener listener) {
        this.loadRetryListener = listener;
    }

    public void setPageContainerBackgroundColor(int color) {
        backgroundColor = color;
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    public void setLoading() {
        state = 0;
        showState();
    }

    public void setSuccess() {
        state = 1;
        showState();
    }

    public void setError() {
        state = 2;
        showState();
    }

    private void showState() {
        if (rootView == null) {
            return;
        }
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
