package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

/**
 * A pull-to-refresh frame around one inner view, which the subclass makes in setInnerView while
 * the frame is built.
 */
public abstract class BaseBounceView<T extends View> extends PCSSwipeLayout {

    private static final int DEFAULT_REFRESH_HEIGHT_DP = 50;

    private T innerView;
    private PicassoModel headerViewModel;

    public BaseBounceView(Context context) {
        this(context, null);
    }

    public BaseBounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerView = setInnerView(context);
        addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setRefreshView();
        setPullRefreshEnable(false);
    }

    /** Makes the inner view; called once, from the constructor. */
    public abstract T setInnerView(Context context);

    public T getInnerView() {
        return innerView;
    }

    public void setRefreshEnable(boolean enable) {
        setPullRefreshEnable(enable);
    }

    public boolean isRefreshEnable() {
        return isPullRefreshEnable();
    }

    /** Shows the refresh header and reports a refresh, as if pulled. */
    public void startRefresh() {
        startRefresh(PicassoUtils.dip2px(getContext(), DEFAULT_REFRESH_HEIGHT_DP));
    }

    public void stopRefresh() {
        finishPullRefresh();
    }

    /** The model of the script's own refresh header; the spinner header is shown meanwhile. */
    public void setHeaderViewModel(PicassoModel model) {
        this.headerViewModel = model;
    }

    public PicassoModel getHeaderViewModel() {
        return headerViewModel;
    }
}
