package com.dianping.communication.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page (onLoad(false)) when scrolled to its last row, one request
 * at a time, until finishLoad(true) says there is no more.
 */
public class SimpleListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private boolean mLoadEnd;

    public SimpleListView(Context context) {
        this(context, null);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Ends the running load; isEnd stops further loads.
     */
    public void finishLoad(boolean isEnd) {
        mLoading = false;
        mLoadEnd = isEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !mLoading && !mLoadEnd && mOnLoadListener != null) {
            mLoading = true;
            mOnLoadListener.onLoad(false);
        }
    }

    public interface OnLoadListener {
        void onLoad(boolean isRefresh);
    }
}
