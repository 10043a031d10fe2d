/*
 * Base adapter for a paged list that also shows one extra status row. That row is either a footer
 * for loading, failure or an empty list, or a header while an asynchronous refresh runs.
 * Subclasses supply fetch(page), getItemView and drawItem; fetch is triggered when the loading
 * footer is drawn, and the subclass must answer with fetchDone, fetchFail or finish. Each of those
 * updates status, clears the loading flag and redraws, and page advances only after fetchDone.
 * Private marker objects identify the status rows by identity.
 */
package com.dianping.merchant.wed.common.widget;

import android.view.View;
import android.view.ViewGroup;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PullToRefreshListBaseAdapter<T> extends BasicAdapter implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse>
{
    /**
     * State of the refresh header row; SUCCESS means no header is shown.
     */
    public enum AsyncRefreshStatus {
        LOADING, SUCCESS,FAIL;
    }

    // 表示是状态枚举
    public enum Status {
        INIT, LOADING, FINISHED, SUCCESS, FAIL;
    }

    // 加载失败时的错误信息
    protected String error;
    protected String refreshError;

    /**
     * Paging state of the footer row. INIT, LOADING, SUCCESS and FAIL all add a footer, while
     * FINISHED adds a row only when the list is empty.
     */
    private Status status = Status.INIT;
    private AsyncRefreshStatus asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;
    /**
     * Set before each fetch(page) and cleared by fetchDone, fetchFail, finish, refreshDone and
     * refreshFail, so repeated redraws of the footer start at most one fetch.
     */
    protected boolean loading = false;
    protected boolean refreshLoading = false;
    /**
     * Next page to request; starts at 1 and is incremented by fetchDone.
     */
    public int page = 1;
    /**
     * Wrapped with Collections.synchronizedList, so each single add, get or clear call is
     * synchronized.
     */
    public List<T> list = Collections.synchronizedList(new ArrayList<T>());

    @Override
    public int getCount()
    {
        // While the refresh header shows, it takes index 0, so a list of 5 reports 6 rows.
        if(asyncRefreshStatus != AsyncRefreshStatus.SUCCESS)
        {
            if(asyncRefreshStatus == AsyncRefreshStatus.LOADING|| asyncRefreshStatus == AsyncRefreshStatus.FAIL){
                return list.size() + 1;
            }
        }
        if(status != Status.INIT && status != Status.LOADING && status != Status.SUCCESS && status != Status.FAIL)
        {
            if(status == Status.FINISHED)
            {
                // A finished empty list still reports one row so the empty view can be shown; a
                // finished list of 5 reports 5.
                return Math.max(list.size(), 1);
            }
            return 0;
        }
        // The extra row is the loading or failure footer, so 5 items report 6 rows with index 5 as
        // the footer.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int index)
    {
        if(asyncRefreshStatus != AsyncRefreshStatus.SUCCESS)
        {
            if (index == 0) {

                if (asyncRefreshStatus == AsyncRefreshStatus.FAIL) {
                    return ITEM_ASYNC_REFRESH_FAIL;
                }
                return ITEM_ASYNC_REFRESH_LOADING;
            }else {
                // Data rows are shifted down by one behind the header.
                return list.get(index - 1);
            }
        }
        if(status != Status.INIT && status != Status.LOADING && status != Status.SUCCESS && status != Status.FAIL)
        {
            if(status == Status.FINISHED)
            {
                return list.size() == 0 ? ITEM_EMPTY : list.get(index);
            }
            return null;
        }
        // Past the data, the footer is the failure row after fetchFail and the loading row
        // otherwise.
        if(index < list.size())
        {
            return list.get(index);
        }
        if(status == Status.FAIL)
        {
            return ITEM_FAIL;
        } else
        {
            return ITEM_LOADING;
        }
    }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        Object obj = getItem(index);
        // List elements are drawn through getItemView and drawItem only if they extend
        // PullToRefreshListBaseEntity; an object that matches no branch yields a null view.
        if(obj instanceof PullToRefreshListBaseEntity)
        {
            if(convertView==null){
                convertView = getItemView(index, (T)obj, parent);
                convertView.setTag(obj);

            }else{
                Object objTag=convertView.getTag();
                // A recycled view is replaced unless its tag equals this item, so getItemView
                // builds a view per distinct item and drawItem then fills it.
                if(objTag==null||
                   (!(objTag instanceof PullToRefreshListBaseEntity))||
                   ((objTag instanceof PullToRefreshListBaseEntity)&&!objTag.equals(obj))){
                    convertView=getItemView(index, (T)obj, parent);
                    convertView.setTag(obj);
                }
            }
            drawItem(index, (T)obj, convertView, parent);
            convertView.setOnClickListener(this);

        } else if(obj == ITEM_LOADING)
        {
            // Drawing the loading footer is what requests the next page; the flag keeps repeated
            // redraws from requesting it again.
            if(!loading)
            {
                loading = true;
                fetch(page);
            }
            convertView= getItemLoadingView(parent, convertView);
        } else if(obj == ITEM_FAIL)
        {
            convertView=getItemFailView(parent, convertView);
        } else if(obj == ITEM_EMPTY)
        {
            convertView=getItemEmptyView(parent, convertView);
        } else if(obj == ITEM_ASYNC_REFRESH_LOADING)
        {
            convertView= getRefreshLoadingView(parent, convertView);
        } else if(obj == ITEM_ASYNC_REFRESH_FAIL)
        {
            convertView=getRefreshFailView(parent, convertView);
        } else
        {
            convertView = null;
        }
        return convertView;
    }

    protected abstract View getItemView(int index, T obj, ViewGroup parent);

    protected abstract void drawItem(int index, T obj, View convertView, ViewGroup parent);

    protected abstract void fetch(int page);

    protected void onItemClick(int index, View view, T obj)
    {
    }

    /**
     * Starts a fetch of the current page if none is running, and shows the loading header at index
     * 0.
     */
    public void refreshList(){
        if(!loading){
            loading = true;
            fetch(page);
        }
        refreshError=null;
        asyncRefreshStatus = AsyncRefreshStatus.LOADING;
        notifyDataSetChanged();
    }

    public void refreshDone(boolean newData){
        // Redraws only when there is new data or when the header row must be removed.
        boolean refreshRowShown = asyncRefreshStatus != AsyncRefreshStatus.SUCCESS;
        asyncRefreshStatus = AsyncRefreshStatus.SUCCESS;
        loading = false;
        if(newData || refreshRowShown)
            notifyDataSetChanged();
    }

    public void refreshFail(String error){
        asyncRefreshStatus = AsyncRefreshStatus.FAIL;
        refreshError=error;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Resets to an empty list at page 1 in INIT state. The redraw then shows only the loading
     * footer, and drawing it fetches page 1.
     */
    public void pullRefresh() {
        list.clear();
        page = 1;
        loading = false;
        error = null;
        refreshLoading=false;
        refreshError=null;
        status = Status.INIT;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {
        // The tag was set to the item in getView. indexOf compares with equals and gives the
        // position in list, which differs from the adapter position while the refresh header
        // shows.
        T obj = (T)view.getTag();
        int index = list.indexOf(obj);
        if(index >= 0)
        {
            onItemClick(index, view, obj);
        }
    }

    /**
     * Appends all items in order, advances page and returns to SUCCESS, so the loading footer
     * reappears and fetches the next page when drawn; after page 1 arrives, page becomes 2.
     */
    public void fetchDone(T array[])
    {
        int i = 0;
        for(int j = array.length; i < j; i++)
        {
            T obj = array[i];
            list.add(obj);
        }

        page++;
        status = Status.SUCCESS;
        loading = false;
        notifyDataSetChanged();
    }

    public void fetchFail(String err)
    {
        this.error = err;
        status = Status.FAIL;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Ends paging: the footer disappears, or the empty row shows if nothing was loaded.
     */
    public void finish()
    {
        status = Status.FINISHED;
        loading = false;
        notifyDataSetChanged();
    }

    protected View getItemFailView(ViewGroup parent, View cv)
    {
        return getFailedView(error, new LoadingErrorView.LoadRetry()
        {
            @Override
            public void loadRetry(View view)
            {
                // Retry fetches the same page, since page does not advance on failure; status
                // stays FAIL until the fetch reports back.
                if(!loading)
                {
                    loading = true;
                    fetch(page);
                }
                error = null;
            }

        }, parent, cv);
    }

    protected View getItemLoadingView(ViewGroup parent ,View cv)
    {
        return getLoadingView(parent, cv);
    }

    protected View getItemEmptyView(ViewGroup parent,View cv)
    {
        // The empty row shows a fixed message meaning 'no data'.
        return getEmptyView("没有数据", "", parent, cv);
    }

    protected View getRefreshLoadingView(ViewGroup parent,View cv){
        return getLoadingView(parent, cv);
    }
    protected View getRefreshFailView(ViewGroup parent,View cv){

        // Shows the message passed to refreshFail.
        return getEmptyView(refreshError, "", parent, cv);
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {

    }

    /**
     * Distinct marker objects compared with == in getView, so no list element can match them.
     */
    private static final Object ITEM_ASYNC_REFRESH_LOADING = new Object();
    private static final Object ITEM_ASYNC_REFRESH_FAIL = new Object();
    private static final Object ITEM_LOADING = new Object();
    private static final Object ITEM_FAIL = new Object();
    private static final Object ITEM_EMPTY = new Object();
}
