/*
 * Displays a list of QuickHuiItemEntity messages that cannot be pulled to refresh, and merges a
 * locally saved history with newly fetched items. onCreate builds the account-status service and
 * then calls initView, which loads the saved list into the adapter and asks the adapter for a
 * refresh. fetch sends a GET request that starts from the last pull time. onRequestFinish puts the
 * new items at the front, saves the whole list and records the next pull time. The storage entry
 * "quickHuilist" and the setting "quickHuiLastPullDate" hold state between visits, and tapping an
 * item opens its detail link.
 */
package com.dianping.activity;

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
import com.dianping.entity.QuickHuiItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.QuickHuiItemLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class QuickHuiMessageActivity extends WedMerchantActivity {


    /**
     * The adapter is created with the activity instance, before onCreate runs. It reads
     * wedAccountStatusService only later, after onCreate has assigned it.
     */
    private ListAdepter listAdapter = new ListAdepter();
    private PullToRefreshListView pullToRefreshListView;
    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be assigned before initView, because initHistory and fetch both read storage
        // and settings through it.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.common_list_view);
        initView();
    }

    @Override
    public String getPageName() {
        return "app_shxx";
    }

    private void initView() {
        setTitle("闪惠消息").show();
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // DISABLED turns the pull gesture off, so the list loads once each time the activity is
        // created.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        // Cached items go into the list before the refresh, so items that arrive later can be
        // inserted ahead of them.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<QuickHuiItemEntity> {

        /**
         * Holds the request in flight so the callbacks can match it; it is null when nothing is
         * pending.
         */
        private MApiRequest initRequest;

        /**
         * Appends the list saved under "quickHuilist" to the adapter's list. A missing entry (the
         * null default) or an empty one leaves the list unchanged.
         */
        public void initHistory() {
            List<QuickHuiItemEntity> history = (List<QuickHuiItemEntity>) wedAccountStatusService.storage.get("quickHuilist", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (QuickHuiItemEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // This is a reference check, so only the response to the request this adapter sent is
            // handled. Clearing the field makes any repeated callback for that request do nothing.
            if (initRequest == mApiRequest) {
                initRequest = null;
                DPObject dpObject = (DPObject)mApiResponse.result();
                QuickHuiItemEntity[] entities = QuickHuiItemEntity.from(dpObject.getArray("RemindList"));
                String queryTime = dpObject.getString("QueryDateTime");
                // The next start time is the server's QueryDateTime when it is present. Otherwise
                // the device clock is formatted as yyyy-MM-dd HH:mm:ss. Either way a non-empty
                // value is saved, so the next fetch sends startdatestr.
                if (!TextUtils.isEmpty(queryTime)){
                    wedAccountStatusService.set("quickHuiLastPullDate",queryTime);
                }else {
                    Date now = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    queryTime = format.format(now);
                    wedAccountStatusService.set("quickHuiLastPullDate", queryTime);
                }
                if (entities != null && entities.length > 0) {
                    // New items go in front of older ones. With cached A,B and a response of C,D
                    // the list becomes C,D,A,B, and that whole list is saved for the next visit.
                    // An empty response saves nothing.
                    list.addAll(0, Arrays.asList(entities));
                    wedAccountStatusService.storage.put("quickHuilist", list);
                }
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // A failure leaves the last pull time as it was, so the next fetch asks again from the
            // same start.
            if (initRequest == mApiRequest) {
                initRequest = null;
                DSLog.i(mApiResponse.message().content());
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {

            // Without a stored pull time the plain URL is used. Otherwise startdatestr carries the
            // time through urlencode, because the formatted value can contain a space and colons.
            String url = "https://mapi.dianping.com/mapi/dpwedmer/getshophuinotice.bin";
            String startDateStr = wedAccountStatusService.get("quickHuiLastPullDate", "");
            if (!TextUtils.isEmpty(startDateStr)) {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("?startdatestr=");
                builder.append(WedTextUtils.urlencode(startDateStr));
                url = builder.toString();
            }
            // The cache is disabled so every fetch reaches the server. initRequest is set before
            // exec so the callbacks can recognize this request.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }

        @Override
        protected View getItemView(int position, QuickHuiItemEntity item, ViewGroup parent) {
            // Each call inflates a new row and fills it from the item; no row is recycled here.
            QuickHuiItemLayout view = (QuickHuiItemLayout) LayoutInflater.from(QuickHuiMessageActivity.this).inflate(R.layout.wedmer_layout_quick_hui_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, QuickHuiItemEntity item, View itemView, ViewGroup parent) {
            QuickHuiItemLayout itemLayout = (QuickHuiItemLayout) itemView;
            if (position > 0) {
                QuickHuiItemEntity before = list.get(position - 1);
            }
        }

        @Override
        protected void onItemClick(int position, View v, QuickHuiItemEntity module) {
            // Tapping an item that has no detail link does nothing.
            if (module.payDatailInfoUrl != null){
                SchemeUtils.start(QuickHuiMessageActivity.this,module.payDatailInfoUrl);
            }

        }


        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // A recycled view is reused only if it carries the EMPTY tag, compared by reference.
            // Otherwise the placeholder layout is inflated and tagged so it can be recognized next
            // time.
            if (convertView != null && (convertView.getTag() == EMPTY)) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                emptyView = (FrameLayout) inflater.inflate(R.layout.wedmer_layout_black_item_none, parent, false);
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }
    }

}
