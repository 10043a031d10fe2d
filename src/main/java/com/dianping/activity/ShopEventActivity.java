/*
 * Lists ShopEventItemEntity events in a list that cannot be pulled to refresh, with the same
 * restore-then-fetch flow as the other saved message screens. initView loads the events saved
 * under "messageShopEventList" and then refreshes. fetch asks the server for events from the time
 * stored under "messageShopEventLastPullDate". onRequestFinish puts the new events at the front,
 * saves the list again and moves the stored time forward. Tapping a row starts the event's link
 * through SchemeUtils.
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
import com.dianping.entity.ShopEventItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.ShopEventItemLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShopEventActivity extends WedMerchantActivity {


    /**
     * The adapter exists from construction, but its list only gets data after onCreate has created
     * wedAccountStatusService.
     */
    private ListAdepter listAdapter = new ListAdepter();
    private PullToRefreshListView pullToRefreshListView;
    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because initHistory reads storage through this service straight
        // away.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.common_list_view);
        initView();
    }

    @Override
    public String getPageName() {
        return "app_dpsj";
    }

    private void initView() {
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // The pull gesture is off, so a new batch arrives only when the screen is opened again.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        // Restoring the history first means the refresh result is added on top of the cached
        // events rather than replacing them.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<ShopEventItemEntity> {

        /**
         * The request last sent; the callbacks compare against it and reset it to null.
         */
        private MApiRequest initRequest;

        /**
         * Adds every saved event in stored order. If nothing is stored under the key, the list
         * stays empty and the empty view is used.
         */
        public void initHistory() {
            List<ShopEventItemEntity> history = (List<ShopEventItemEntity>) wedAccountStatusService.storage.get("messageShopEventList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (ShopEventItemEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // Only the matching request is processed, and it is processed once, because the field
            // is cleared before the response is read.
            if (initRequest == mApiRequest) {
                initRequest = null;
                DPObject dpObject = (DPObject)mApiResponse.result();
                // The events come from the "ShopEvents" array of the response object, and
                // RequestEventDate gives the time to resume from.
                DPObject[] dps = dpObject.getArray("ShopEvents");
                ShopEventItemEntity[] entities = ShopEventItemEntity.from(dps);
                String queryDateTime = dpObject.getString("RequestEventDate");
                // If the server sends no RequestEventDate, the current device time in yyyy-MM-dd
                // HH:mm:ss is stored instead. That keeps the next fetch filtered by date.
                if (!TextUtils.isEmpty(queryDateTime)){
                    wedAccountStatusService.set("messageShopEventLastPullDate",queryDateTime);
                }else {
                    Date now = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    queryDateTime = format.format(now);
                    wedAccountStatusService.set("messageShopEventLastPullDate", queryDateTime);
                }
                if (entities != null && entities.length > 0) {
                    // The newest batch is placed at index 0. For example, cached E1 plus a
                    // response of N1,N2 gives N1,N2,E1, and that list replaces the saved one.
                    list.addAll(0, Arrays.asList(entities));
                    wedAccountStatusService.storage.put("messageShopEventList", list);
                }
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // The saved pull time is not touched on failure, so the same range is requested
                // again next time.
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {

            // The query string is added only when a previous pull time exists. The very first
            // request asks without startdatestr.
            String url = "https://mapi.dianping.com/mapi/dpwedmer/getshopeventsinfo.bin";
            String startDateStr = wedAccountStatusService.get("messageShopEventLastPullDate", "");
            if (!TextUtils.isEmpty(startDateStr)) {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("?startdatestr=");
                builder.append(WedTextUtils.urlencode(startDateStr));
                url = builder.toString();
            }
            // Cache type DISABLED forces a network request, and the request is stored before exec
            // so the result can be matched.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }

        @Override
        protected View getItemView(int position, ShopEventItemEntity item, ViewGroup parent) {
            // Every row is inflated from the event layout and bound to its entity.
            ShopEventItemLayout view = (ShopEventItemLayout) LayoutInflater.from(ShopEventActivity.this).inflate(R.layout.wedmer_layout_shop_event_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, ShopEventItemEntity module, View itemRootView, ViewGroup parent) {

        }

        @Override
        protected void onItemClick(int position, View v, ShopEventItemEntity module) {
                // Tapping a row hands eventUrl straight to SchemeUtils.start.
                SchemeUtils.start(ShopEventActivity.this, module.eventUrl);
        }


        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // A recycled convertView is kept only when its tag is the EMPTY marker. Any other view
            // causes a new placeholder to be inflated and tagged.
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
