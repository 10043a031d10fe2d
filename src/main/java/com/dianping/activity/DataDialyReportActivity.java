/*
 * Shows a list of daily data reports that grows across visits. Cached entries are loaded from the
 * account storage first. A request then asks for reports starting at the last stored pull time,
 * and new entries are put ahead of the cached ones before the whole list is written back. Each
 * successful response also updates the stored pull time, taken from the server's QueryDateTime or
 * else from the device clock. Tapping an entry opens its reportUrl.
 */
package com.dianping.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.android_wedmer_message.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.DataDialyReportEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.DataDialyReportItemLayout;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataDialyReportActivity extends WedMerchantActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();
    private DPObject[] messageList;
    private String queryDateTime;
    /**
     * Created in onCreate before initView, because initHistory and fetch read its storage and the
     * stored pull date.
     */
    private WedAccountStatusService wedAccountStatusService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wedAccountStatusService = new WedAccountStatusService(this);
        this.setContentView(R.layout.common_list_view);
        initView();
    }

    private void initView(){
        setTitle("数据日报").show();
        listAdapter.setContext(this);
        listAdapter.finish();
        this.pullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.pullToRefreshListView.setAdapter(listAdapter);
        // The cached history is added before refreshList, so fetched entries, inserted at index 0,
        // end up above it.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    public Context getContext() {
        return this;
    }
    private class ListAdepter  extends PullToRefreshListBaseAdapter<DataDialyReportEntity> {
        /**
         * Holds the request in flight. Both callbacks compare against it by identity, ignore any
         * response that is not for it, and then clear it.
         */
        private MApiRequest initRequest;

        public void initHistory(){
            // This key must match the one written in onRequestFinish exactly, and it is spelled
            // differently from the pull-date key. Null or empty history leaves the list as it is.
            List<DataDialyReportEntity> history = (List<DataDialyReportEntity>) wedAccountStatusService.storage.get("dataDaliyReportList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (DataDialyReportEntity i : history)
                    list.add(i);
            }
        }
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                DPObject rs = (DPObject) mApiResponse.result();
                messageList = rs.getArray("MessageList");
                queryDateTime = rs.getString("QueryDateTime");
                //每次拉取后更新一下最后一次拉取的时间
                if (!TextUtils.isEmpty(queryDateTime)) {
                    // The server's QueryDateTime is preferred; without it, the local time is
                    // stored in yyyy-MM-dd HH:mm:ss form. On the next call, fetch sends this value
                    // as startdatestr.
                    wedAccountStatusService.set("dataDialyReportLastPullDate", queryDateTime);
                } else {
                    Date nowTime = new Date();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timestr = fmt.format(nowTime);
                    wedAccountStatusService.set("dataDialyReportLastPullDate", timestr);
                }
                // Example: a cached list [A, B] and a response [C, D] give [C, D, A, B], which
                // replaces the stored list. An empty result leaves storage untouched, but
                // refreshDone still runs.
                DataDialyReportEntity[] entityList = new DataDialyReportEntity().from(messageList);
                if(entityList != null && entityList.length > 0){
                    list.addAll(0, Arrays.asList(entityList));
                    wedAccountStatusService.storage.put("dataDaliyReportList", list);
                }
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // The pull date is not updated on failure, so the next fetch repeats the same
                // start date.
                DSLog.i(mApiResponse.message().content());
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int offset) {
            String url = "https://mapi.dianping.com/mapi/dpwedmer/getshopdatareports.bin";
            String startDateStr = wedAccountStatusService.get("dataDialyReportLastPullDate", "");
            // On first use no date is stored and the parameter is left off. The value is
            // URL-encoded because it may hold a space and colons.
            if (!TextUtils.isEmpty(startDateStr)) {
               url += ("?startdatestr=" + WedTextUtils.urlencode(startDateStr));
            }
            // Sent with caching disabled; the request is kept for the identity check in the
            // callbacks.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }

        @Override
        protected View getItemView(int position, final DataDialyReportEntity item, ViewGroup parent) {
            // Inflates a fresh item layout on every call and binds it with setData, so drawItem
            // has nothing left to do.
            DataDialyReportItemLayout view = (DataDialyReportItemLayout)LayoutInflater.from(DataDialyReportActivity.this).inflate(R.layout.wedmer_layout_data_dialy_report_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, DataDialyReportEntity module, View itemRootView, ViewGroup parent) {
            return;
        }

        @Override
        protected void onItemClick(int position, View v, DataDialyReportEntity module) {
            // Entries without a reportUrl do nothing when tapped.
            if (!TextUtils.isEmpty(module.reportUrl)) {
                SchemeUtils.start(DataDialyReportActivity.this, module.reportUrl);
            }
        }
        public void setContext(DataDialyReportActivity context){
            mContext = context;
        }
        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyview  = null;
            // A recycled view is reused only if its tag is the EMPTY marker itself (a reference
            // comparison); otherwise a new one is inflated and tagged.
            if(convertView != null && convertView.getTag() == EMPTY){
                emptyview = (FrameLayout)convertView;
            }

            if (emptyview == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                emptyview = (FrameLayout) inflater.inflate(R.layout.wedmer_layout_black_item_none, parent, false);
                emptyview.setTag(EMPTY);
            }
            return emptyview;
        }
    }

    @Override
    public String getPageName() {
        return "app_sjrb";
    }
}
