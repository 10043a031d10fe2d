/*
 * Backs a paged list that loads the next page when its footer row is drawn, and can show a refresh
 * row at the top. getCount and getItem map row positions onto the shared list plus marker objects,
 * chosen from status and asyncRefreshStatus. getView turns each marker into a loading, fail, empty
 * or refresh view, and on the loading footer it starts fetch(page). A subclass's fetch must report
 * back through fetchDone, fetchFail or finish, which clear loading, update status and redraw.
 * refreshList pairs with refreshDone or refreshFail, and pullRefresh resets everything to page 1.
 */
package com.dianping.wedmer.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支持上拉加载
 * 是BasicAdapter的抽象子类
 */
public abstract class PullToRefreshListBaseAdapter<T> extends BasicAdapter implements View.OnClickListener, FullRequestHandle<MApiRequest, MApiResponse> {

    protected Context mContext;

    private Status status = Status.INIT;//数据请求状态,用来显示loadingview,loadfailview , 生成的emptyview等
    private AsyncRefreshStatus asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;//刷新loading刷新失败所用的状态

    // 正在获取数据中
    protected boolean loading = false;
    protected boolean refreshLoading = false;
    /**
     * 页面
     */
    public int page = 1;

    /**
     * The list is locked on itself in pullRefresh and fetchDone, so clearing or appending happens
     * as one step together with the state changes; single calls such as size and get are
     * synchronized by the wrapper.
     */
    public List<T> list = Collections.synchronizedList(new ArrayList<T>());
    /**
     * Message shown by the footer fail view; it is cleared when that view's retry is tapped.
     */
    protected String error;
    protected String refreshError;

    /**
     * Marker rows are compared by identity in getView and never equal a list element, so a row is
     * either data or exactly one of these.
     */
    private static final Object ITEM_ASYNC_REFRESH_LOADING = new Object();
    private static final Object ITEM_ASYNC_REFRESH_FAIL = new Object();
    private static final Object ITEM_LOADING = new Object();
    private static final Object ITEM_FAIL = new Object();
    private static final Object ITEM_EMPTY = new Object();

    /**
     * toperfresh 数据请求刷新状态
     */
    public enum AsyncRefreshStatus {
        LOADING,
        SUCCESS,
        FAIL
    }

    /**
     * 数据页面请求状态
     */
    public enum Status {
        /**
         * 初始化
         */
        INIT,

        /**
         * 正在加载中
         */
        LOADING,

        /**
         * 已经加载完成
         */
        FINISHED,

        /**
         * 成功加载一部分
         */
        SUCCESS,

        /**
         * 失败
         */
        FAIL
    }

    @Override
    public int getCount() {
        // While a refresh row shows, one extra row sits at the top and the footer is dropped.
        // Otherwise every status except FINISHED adds a footer row, and FINISHED shows the list,
        // or a single empty row. Example: 3 items in SUCCESS with no refresh gives 4 rows, with
        // row 3 the footer; the same list after finish() gives 3 rows; an empty list after
        // finish() gives 1 row.
        return AsyncRefreshStatus.SUCCESS != asyncRefreshStatus && (AsyncRefreshStatus.LOADING == asyncRefreshStatus || AsyncRefreshStatus.FAIL == asyncRefreshStatus) ? list.size() + 1 :
                Status.INIT == status
                        || Status.LOADING == status
                        || Status.SUCCESS == status
                        || Status.FAIL == status
                        ? list.size() + 1
                        : Status.FINISHED == status ? Math.max(list.size(), 1) : 0;

    }

    @Override
    public Object getItem(int position) {
        // With a refresh row, position 0 is a refresh marker and position p reads list item p-1.
        // Otherwise positions past the list give ITEM_FAIL after fetchFail, or ITEM_LOADING.
        // Example: 3 items with refresh LOADING gives ITEM_ASYNC_REFRESH_LOADING at position 0 and
        // list.get(2) at position 3.
        return AsyncRefreshStatus.SUCCESS != asyncRefreshStatus ?
                position == 0 ? AsyncRefreshStatus.FAIL == asyncRefreshStatus ? ITEM_ASYNC_REFRESH_FAIL : ITEM_ASYNC_REFRESH_LOADING
                        : list.get(position - 1) :
                Status.INIT == status
                        || Status.LOADING == status
                        || Status.SUCCESS == status
                        || Status.FAIL == status ?
                        position < list.size() ? list.get(position)
                                : Status.FAIL == status ? ITEM_FAIL : ITEM_LOADING
                        : Status.FINISHED == status ? list.size() == 0 ? ITEM_EMPTY : list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        View view = null;
        // A recycled view is kept only when its tag is an entity equal to this item; otherwise
        // getItemView builds a new one and tags it with the item, and onClick later reads that tag
        // back.
        if (item instanceof PullToRefreshListBaseEntity) {
            if (convertView == null) {
                convertView = getItemView(position, (T) item, parent);
                convertView.setTag(item);
            } else {

                Object object = convertView.getTag();

                if (object == null || !(object instanceof PullToRefreshListBaseEntity)) {
                    convertView = getItemView(position, (T) item, parent);
                    convertView.setTag(item);
                } else if (object instanceof PullToRefreshListBaseEntity && !object.equals(item)) {
                    convertView = getItemView(position, (T) item, parent);
                    convertView.setTag(item);
                }
            }

            // drawItem runs on every bind, whether the view is new or reused.
            drawItem(position, (T) item, convertView, parent);

            convertView.setOnClickListener(this);
            DSLog.e("<<<<");
            view = convertView;
        } else if (item == ITEM_LOADING) {
            // Drawing the footer is what pages the list. The loading flag stops repeated binds of
            // the same footer from starting a second fetch until fetchDone, fetchFail or finish
            // clears it.
            if (!loading) {
                loading = true;
                fetch(page);
            }

            view = getItemLoadingView(parent, convertView);
        } else if (item == ITEM_FAIL) {
            view = getItemFailView(parent, convertView);
        } else if (item == ITEM_EMPTY) {
            view = getItemEmptyView(parent, convertView);
        } else if (item == ITEM_ASYNC_REFRESH_LOADING) {
            view = getRefreshLoadingView(parent, convertView);
        } else if (item == ITEM_ASYNC_REFRESH_FAIL) {
            view = getRefreshFailView(parent, convertView);
        }
        return view;
    }

    /**
     * 获取数据页面请求的加载页,可以自定义或使用{@link BasicAdapter#getLoadingView(ViewGroup, View)}
     */
    protected View getItemLoadingView(ViewGroup parent, View convertView) {
        return getLoadingView(parent, convertView);
    }

    /**
     * 获取数据页面请求的加载失败页,可自定义或使用{@link BasicAdapter#getFailedView(String, LoadingErrorView.LoadRetry, ViewGroup, View)}
     */
    protected View getItemFailView(ViewGroup parent, View convertView) {
        // Retry asks for the same page again, because fetchFail does not advance page; status
        // stays FAIL until the subclass reports back.
        return getFailedView(error, new LoadingErrorView.LoadRetry() {

            @Override
            public void loadRetry(View view) {
                if (!loading) {
                    loading = true;
                    fetch(page);
                }
                error = null;
            }

        }, parent, convertView);
    }

    /**
     * 获取数据页面请求的空数据页,可自定义或使用{@link BasicAdapter#getEmptyView(String, String, ViewGroup, View)}
     */
    protected View getItemEmptyView(ViewGroup parent, View convertView) {
        return getEmptyView("没有数据", "", parent, convertView);
    }


    /**
     * 获取刷新loading
     */
    protected View getRefreshLoadingView(ViewGroup parent, View convertView) {
        return getLoadingView(parent, convertView);
    }

    /**
     * 获取刷新失败的view
     */
    protected View getRefreshFailView(ViewGroup parent, View convertView) {
        return getEmptyView(refreshError, "", parent, convertView);
    }

    /**
     * 开始刷新
     */
    public void refreshList() {
        // Fetches with the current page value and shows the top refresh row until refreshDone or
        // refreshFail is called; if a fetch is already running, only the row is shown.
        if (!loading) {
            loading = true;
            fetch(page);
        }
        refreshError = null;
        asyncRefreshStatus = AsyncRefreshStatus.LOADING;
        notifyDataSetChanged();
    }

    /**
     * 刷新完成
     */
    public void refreshDone(boolean data) {
        // When data is false, the notify is skipped unless a refresh row was shown.
        boolean refreshRowShown = AsyncRefreshStatus.SUCCESS != asyncRefreshStatus;
        // Clearing loading lets the next footer bind start a fetch again.
        asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;
        loading = false;
        if (data || refreshRowShown) {
            notifyDataSetChanged(); // 数据变化才通知刷新
        }
    }

    /**
     * 刷新失败
     */
    public void refreshFail(String message) {
        // Row 0 becomes the refresh fail view, which shows message through getRefreshFailView.
        asyncRefreshStatus = AsyncRefreshStatus.FAIL;
        refreshError = message;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * 下拉刷新<br/>
     * 清除列表，初始化状态
     */
    public void pullRefresh() {
        // Status INIT with an empty list gives one footer row, so the next draw calls fetch(1).
        synchronized (list) {
            list.clear();
            page = 1;
            loading = false;
            error = null;
            refreshLoading = false;
            refreshError = null;
            status = Status.INIT;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        DSLog.e("<<<<" + v.getId());
        @SuppressWarnings("unchecked")
        T item = (T) v.getTag();
        // indexOf uses equals and returns the first match, or -1, in which case no callback fires.
        // The position is the list index, which is one less than the adapter row while a refresh
        // row shows.
        int position = list.indexOf(item);
        if (position >= 0) {
            DSLog.e(">>>>" + position);
            onItemClick(position, v, item);

        }
        DSLog.e("<<<<" + position);
    }

    /**
     * 当item被点击时将会调用此方法
     *
     * @param position item的位置
     * @param view     点击的view
     * @param item     item项
     */
    protected void onItemClick(int position, View view, T item) {
    }

    /**
     * 完成数据加载
     */
    public void fetchDone(T[] array) {
        synchronized (list) {
            // An empty array still advances page and sets SUCCESS, so the footer shows again and
            // asks for the next page; call finish() to stop paging.
            for (T item : array) {
                list.add(item);
            }
            ++page;
            status = Status.SUCCESS;
            loading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * 数据加载失败
     */
    public void fetchFail(String msg) {
        error = msg;
        // The footer becomes the fail view, whose retry fetches the same page.
        status = Status.FAIL;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * 标示数据加载呢已经全部加载结束
     */
    public void finish() {
        // Removes the footer, so the list shows alone, or one empty row shows when nothing was
        // loaded.
        status = Status.FINISHED;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * The request callbacks are empty; a subclass that passes this adapter as a request handler
     * can override them.
     */
    @Override
    public void onRequestStart(MApiRequest req) {
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
    }

    @Override
    public void onRequestProgress(MApiRequest req, int p1, int p2) {
    }
    // 子类要实现的方法
    protected abstract View getItemView(int position, T item, ViewGroup parent);

    /**
     * Binds the item to a view made by getItemView or to a reused one.
     */
    protected abstract void drawItem(int position, T item, View view, ViewGroup parent);

    /**
     * Must end in fetchDone, fetchFail or finish. Apart from the refresh and reset calls, only
     * these clear loading, so without one of them no further page is requested.
     */
    protected abstract void fetch(int page);
}
