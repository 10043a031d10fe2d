/*
 * Shows a paged, server-backed list whose last row is a status row: loading, error or empty.
 * Rendering the loading row in getView calls loadNewPage, which asks the subclass for a request
 * built from mNextStartIndex and runs it on the MApi service. onRequestFinish passes a DPObject
 * result to processData; processData updates the paging fields and appends items parsed by
 * parseDataItem. A failure sets mHasError, which turns the status row into an error row whose
 * retry loads the same page again. mReq is non-null only while a request is pending, and
 * loadNewPage sends nothing while it is set, so at most one page loads at a time.
 */
package com.dianping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.widget.LoadingErrorView;

import java.util.ArrayList;

/**
 * 通用加载adapter
 */
public abstract class CommonLoadAdapter<T> extends BasicAdapter implements RequestHandler<MApiRequest, MApiResponse> {

    private String mErrorMsg;
    private String mEmptyMsg;

    private ArrayList<T> mData = new ArrayList<T>();
    /**
     * Offset returned by the server and passed to createRequest for the next page.
     */
    private int mNextStartIndex;
    private int mRecordCount;
    /**
     * When true, no further pages are requested and the status row disappears unless the list is
     * empty.
     */
    private boolean mIsEnd;
    private boolean mHasError;
    /**
     * Set when a response leaves the list empty and cleared only by reset or pullToReset; it turns
     * the status row into the empty row.
     */
    protected boolean mIsEmpty;
    private MApiRequest mReq;
    private MApiService mapiService;
    private Context mContext;
    private String mQueryId;
    /**
     * When true, the next successful response clears the old items before appending, so they stay
     * visible while the refresh loads.
     */
    private boolean mIsPullToRefresh = false;

    public CommonLoadAdapter(Context context) {
        this.mContext = context;
        // Uses the activity's service when the context is a DPActivity, otherwise the
        // application-wide one.
        mapiService = context instanceof DPActivity ? ((DPActivity) context).mapiService() : DPApplication.instance().mapiService();
    }

    public Context getContext() {
        return mContext;
    }


    public int getRecordCount() {
        return mRecordCount;
    }

    public int getNextStartIndex() {
        return mNextStartIndex;
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    /**
     * Returns the live list; changing it directly skips onDataAdded, onDataRemoved and
     * notifications.
     */
    public ArrayList<T> getData() {
        return mData;
    }

    public void setErrorMsg(String errorMsg, boolean notify) {
        mErrorMsg = errorMsg;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setErrorMsg(String errorMsg) {
        setErrorMsg(errorMsg, true);
    }

    public void setEmptyMsg(String emptyMsg, boolean notify) {
        mEmptyMsg = emptyMsg;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setEmptyMsg(String emptyMsg) {
        setEmptyMsg(emptyMsg, true);
    }

    /**
     * Does not notify; the row count changes only after the next notifyDataSetChanged.
     */
    public void setIsEnd(boolean isEnd) {
        mIsEnd = isEnd;
    }


    public void setNextStartIndex(int nextStartIndex) {
        this.mNextStartIndex = nextStartIndex;
    }

    /**
     * Positions at or beyond the size are ignored; a negative position makes ArrayList throw.
     */
    public void removeByPosition(int position) {
        if (position < mData.size()) {
            mData.remove(position);
            onDataRemoved(position);
            notifyDataSetChanged(); // 数据刷新
        }
    }

    public void appendData(T item, boolean notify) {
        this.mData.add(item);
        // Receives the new item's index, e.g. 3 when the list held three items.
        onDataAdded(mData.size() - 1);
        if (notify) {
            notifyDataSetChanged(); // 数据刷新
        }
    }

    public void appendData(T item) {
        appendData(item, false);
    }

    public void insertData(int position, T item, boolean notify) {
        mData.add(position, item);
        onDataAdded(position);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void insertData(int position, T item) {
        insertData(position, item, false);
    }


    /**
     * Clears the items at once; the next page loads when the list redraws and renders the loading
     * row.
     */
    public void reset() {
        cancelLoad();
        this.mData.clear();
        this.mNextStartIndex = 0;
        this.mIsEnd = false;
        this.mRecordCount = 0;
        this.mQueryId = null;
        mIsPullToRefresh = false;
        this.mIsEmpty = false;
        this.mHasError = false;
        notifyDataSetChanged();
    }

    /**
     * Keeps the items on screen and loads page 0 immediately; with false, the response is appended
     * to the existing items.
     */
    public void pullToReset(boolean pullToResetAndRefresh) {
        mIsPullToRefresh = pullToResetAndRefresh;
        cancelLoad();
        this.mNextStartIndex = 0;
        this.mIsEnd = false;
        this.mRecordCount = 0;
        this.mQueryId = null;
        this.mIsEmpty = false;
        this.mHasError = false;
        loadNewPage();
    }

    /**
     * Aborts the pending request and clears mReq so loadNewPage can send again.
     */
    public void cancelLoad() {
        if (mReq != null) {
            mapiService.abort(mReq, this, true);
            mReq = null;
        }
    }

    @Override
    public int getCount() {
        // Adds a status row while more data may follow: 10 items and not ended gives 11; 10 and
        // ended gives 10; 0 and ended gives 1 (the empty row).
        return mIsEnd ? (mData.size() == 0 ? 1 : mData.size()) : mData.size() + 1; // to
        // show
        // "loading" always

    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Positions past the data map to the status row, in priority order: EMPTY, then ERROR,
        // then LOADING.
        if (position < mData.size()) {
            obj = mData.get(position);
        } else
            obj = (mIsEmpty || (mIsEnd && mData.size() == 0)) ? EMPTY : mHasError ? ERROR : LOADING;

        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);

        View v = null;
        if (obj == LOADING) {

            // After a failure, rendering this row does not reload, so only the retry action starts
            // a new request.
            if (!mHasError)
                loadNewPage();
            v = getLoadingView(parent, convertView);

        } else if (obj == EMPTY) {

            // The built-in default text is used when neither the server nor setEmptyMsg supplied a
            // message.
            v = getEmptyView(mEmptyMsg, "暂时没有你要找的哦，看看别的吧", parent, convertView);

        } else if (obj == ERROR) {

            // Retry calls loadNewPage, which clears mHasError, so the row shows loading again.
            LoadingErrorView.LoadRetry retry = new LoadingErrorView.LoadRetry() {

                @Override
                public void loadRetry(View view) {
                    loadNewPage();
                }
            };
            v = getFailedView(mErrorMsg, retry, parent, convertView);

        } else // data
            v = itemViewWithData((T) obj, position, convertView, parent);

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: error 0, loading 1, empty 2, data 3, matching getItemViewType so a recycled
        // view is of the right kind.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        return object == ERROR ? 0 : object == LOADING ? 1 : object == EMPTY ? 2 : 3;
    }

    /**
     * Callback when the request completes
     */
    protected void onRequestComplete(boolean isSucceed, MApiRequest req, MApiResponse resp) {
    }

    protected void onDataRemoved(int removedPosition) {
    }

    protected void onDataAdded(int addedPosition) {
    }

    /**
     * create mapi request
     */
    protected abstract MApiRequest createRequest(int nextStartIndex);

    /**
     * parse successfully loaded data to specific data structure
     */
    protected abstract T parseDataItem(DPObject dpObject);

    protected abstract View itemViewWithData(T data, int position, View convertView, ViewGroup parent);

    // return true if the new page request is sent, otherwise, return false,
    // either the data is end, or a loading http request is pending
    private boolean loadNewPage() {

        // If createRequest returns null, nothing is sent and mReq stays null, so the next render
        // of the loading row asks again.
        if (!mIsEnd && mReq == null)
        {
            mHasError = false;
            mReq = createRequest(mNextStartIndex); // create mapi request
            if (mReq != null) {
                mapiService.exec(mReq, this);
                // The redraw replaces an error row with the loading row after a retry.
                notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * get the data list from server's response and append to the old data list
     */
    private void processData(DPObject result) {
        // The deferred clear of a pull-to-refresh happens only once new data has arrived.
        if (mIsPullToRefresh) {
            mIsPullToRefresh = false;
            this.mData.clear();
        }

        // Keeps the current empty message when the response has none.
        mEmptyMsg = result.getString("EmptyMsg") != null ? result.getString("EmptyMsg") : mEmptyMsg;
        mIsEnd = result.getBoolean("IsEnd");
        mNextStartIndex = result.getInt("NextStartIndex");
        mRecordCount = result.getInt("RecordCount");
        mQueryId = result.getString("QueryID");

        mData.addAll(processList(result));

        if (mData.size() == 0)
            mIsEmpty = true;

        notifyDataSetChanged(); // 数据刷新
    }

    protected ArrayList<T> processList(DPObject result) {
        // A missing "List" array yields an empty list; subclasses may override this to parse a
        // different layout.
        DPObject[] array = result.getArray("List");
        ArrayList<T> arrayList = new ArrayList<T>(array == null ? 0 : array.length);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                arrayList.add(parseDataItem(array[i]));
            }
        }
        return arrayList;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // mReq is cleared first so the status row or the hook can start another load.
        mReq = null;

        // A result that is not a DPObject is handled as an error, though the hook below still
        // receives true.
        if (response.result() instanceof DPObject) {
            mHasError = false;
            processData((DPObject) response.result());

        } else {
            mHasError = true;
            // setErrorMsg notifies, which redraws the status row as the error row.
            setErrorMsg(response.message() == null ? "请求失败，请稍后再试" : response.message().content());

        }

        onRequestComplete(true, request, response);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        mReq = null;
        mHasError = true;
        // The fallback text is used when the response carries no message content.
        setErrorMsg(response.message() != null && response.message().content() != null ? response.message().content() : "请求失败，请稍后再试");

        onRequestComplete(false, request, response);
    }

}
