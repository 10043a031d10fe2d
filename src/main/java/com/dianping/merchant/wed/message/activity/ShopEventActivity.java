/*
 * Shows a list of shop events that starts from a stored copy and grows with events fetched over
 * the network. onCreate creates the account status service before initView, because the adapter
 * reads its stored history through that service. The adapter tracks one request at a time in
 * initRequest and ignores callbacks for any other request. Each fetch that returns events puts
 * them at the front of the list, saves the response's RequestEventDate as the next start date, and
 * stores the merged list under the same key.
 */
package com.dianping.merchant.wed.message.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantActivity;
import com.dianping.merchant.wed.common.service.WedAccountStatusService;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseAdapter;
import com.dianping.merchant.wed.message.entity.ShopEventItemEntity;
import com.dianping.merchant.wed.message.widget.ShopEventItemLayout;
import com.dianping.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

/**
 * 店铺动态
 *
 */
public class ShopEventActivity extends WedMerchantActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();

    private WedAccountStatusService wedAccountStatusService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, since initHistory dereferences this service; creating it later
        // would fail with a null reference.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.wedmer_activity_shop_event);
        initView();
    }

    private void initView() {
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        // History is loaded before refreshList so that cached events are already in list when
        // onRequestFinish inserts new ones at index 0.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<ShopEventItemEntity> {
        /**
         * The request in flight; both callbacks compare against it by reference and clear it, so a
         * response for any other request is ignored.
         */
        private MApiRequest initRequest;

        public void initHistory() {
            // Reads the list that onRequestFinish saved under this key; null or empty history
            // leaves list unchanged, and entries are appended in stored order.
            List<ShopEventItemEntity> history = (List) wedAccountStatusService.storage.get("messageShopEventList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (ShopEventItemEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                DPObject result = (DPObject) mApiResponse.result();
                // Only the ShopEvents array of the response object is used, and result is
                // dereferenced without a null check.
                DPObject[] shopEvents = result.getArray("ShopEvents");
                ShopEventItemEntity[] entities = ShopEventItemEntity.from(shopEvents);
                if (entities != null && entities.length > 0) {
                    // New events go to the front: a cached list [c1, c2] and a response of [n1,
                    // n2] give [n1, n2, c1, c2].
                    list.addAll(0, Arrays.asList(entities));
                    // The date and the saved list change only when at least one event arrived, so
                    // an empty response keeps the previous start date for the next fetch.
                    wedAccountStatusService.set("messageShopEventLastPullDate", result.getString("RequestEventDate"));
                    wedAccountStatusService.storage.put("messageShopEventList", list);
                }
                // Called whether or not events arrived, so the refresh ends in both cases.
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // initRequest is cleared first, so a repeated callback for the same request is
                // ignored; the response message text goes to refreshFail.
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {
            String url = "http://mapi.example/wedmer/getshopeventsinfo.bin";
            // The date saved by onRequestFinish is URL-encoded into the startdatestr query
            // parameter.
            String startDateStr = wedAccountStatusService.get("messageShopEventLastPullDate", "");
            if (startDateStr != null) {
                url += "?startdatestr=" + TextUtils.urlencode(startDateStr);
            }
            // Caching is disabled so each fetch goes to the network; the request is kept before
            // exec so its callbacks can be matched.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }

        @Override
        protected View getItemView(int position, ShopEventItemEntity item, ViewGroup parent) {
            // A new row is inflated on every call with no view reuse, and setData binds the
            // entity.
            ShopEventItemLayout view = (ShopEventItemLayout) LayoutInflater.from(ShopEventActivity.this).inflate(R.layout.wedmer_layout_shop_event_item, parent, false);
            view.setData(item);
            return view;
        }

        /**
         * Nothing is bound here; getItemView already fills each row.
         */
        @Override
        protected void drawItem(int position, ShopEventItemEntity module, View itemRootView, ViewGroup parent) {

        }

        @Override
        protected void onItemClick(int position, View v, ShopEventItemEntity module) {
            // eventUrl is passed to SchemeUtils as is, with no emptiness check.
            SchemeUtils.start(ShopEventActivity.this, module.eventUrl);
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // The EMPTY tag is compared by reference, so only a view tagged below is reused; any
            // other view causes a new placeholder to be inflated and tagged.
            if (convertView != null && convertView.getTag() == EMPTY) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView == null) {
                emptyView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }
    }
}
