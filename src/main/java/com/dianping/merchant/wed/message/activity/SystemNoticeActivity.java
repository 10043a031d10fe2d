/*
 * Shows system notices in a list that starts from a stored copy and grows with notices fetched
 * over the network. The account status service is created before initView, because the adapter
 * loads stored history through it. The adapter tracks one request at a time in initRequest, puts
 * each new batch in front, saves the first new notice's timeStr as the next start date, and stores
 * the merged list. When rows are drawn, a notice's time is hidden if it equals the previous row's
 * time, so notices with the same time share one label.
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
import com.dianping.merchant.wed.message.entity.SystemNoticeItemEntity;
import com.dianping.merchant.wed.message.widget.SystemNoticeItemLayout;
import com.dianping.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

/**
 * 系统通知
 *
 */
public class SystemNoticeActivity extends WedMerchantActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();

    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView, whose initHistory call dereferences it.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.wedmer_activity_system_notice);
        initView();
    }

    private void initView() {
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);

        // History must already be in list before refreshList, so fetched notices are inserted
        // ahead of the cached ones.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<SystemNoticeItemEntity> {
        /**
         * The request in flight; callbacks act only when the incoming request is this same object,
         * and they clear it.
         */
        private MApiRequest initRequest;

        public void initHistory() {
            // Reads the list saved under this key by onRequestFinish; null or empty history leaves
            // list unchanged.
            List<SystemNoticeItemEntity> history = (List) wedAccountStatusService.storage.get("messageSystemNoticeList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (SystemNoticeItemEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // The response result is itself the array of notice objects and is cast directly.
                DPObject[] result = (DPObject[]) mApiResponse.result();
                SystemNoticeItemEntity[] entities = SystemNoticeItemEntity.from(result);
                if (entities != null && entities.length > 0) {
                    // A cached list [c1, c2] and a batch [n1, n2] give [n1, n2, c1, c2].
                    list.addAll(0, Arrays.asList(entities));
                    // The first entry of the new batch supplies the next start date: if its
                    // timeStr is T, the next fetch sends startdatestr with T URL-encoded. An empty
                    // batch leaves the date and the stored list unchanged.
                    wedAccountStatusService.set("messageSystemNoticeLastPullDate", entities[0].timeStr);
                    wedAccountStatusService.storage.put("messageSystemNoticeList", list);
                }
                // Runs for empty and non-empty batches alike.
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // initRequest is cleared before reporting, so a repeated callback for this request
                // is ignored; the message text goes to refreshFail.
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {
            String url = "http://mapi.example/wedmer/getsystemnotice.bin";
            // Reads the date saved in onRequestFinish and URL-encodes it into startdatestr.
            String startDateStr = wedAccountStatusService.get("messageSystemNoticeLastPullDate", "");
            if (startDateStr != null) {
                url += "?startdatestr=" + TextUtils.urlencode(startDateStr);
            }
            // Caching is disabled so each fetch goes to the network; the request is stored before
            // exec so callbacks can be matched.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }


        @Override
        protected View getItemView(int position, SystemNoticeItemEntity item, ViewGroup parent) {
            // A new row is inflated on every call with no view reuse; drawItem then sets whether
            // its time is visible.
            SystemNoticeItemLayout view = (SystemNoticeItemLayout) LayoutInflater.from(SystemNoticeActivity.this).inflate(R.layout.wedmer_layout_system_notice_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, SystemNoticeItemEntity module, View itemRootView, ViewGroup parent) {
            // The cast relies on itemRootView being the row built by getItemView.
            SystemNoticeItemLayout item = (SystemNoticeItemLayout) itemRootView;
            // Row 0 always shows its time, and later rows hide it when the previous entry has the
            // same timeStr. For times A, A, B the labels are shown, hidden, shown. A null previous
            // timeStr always leaves the label shown.
            if (position > 0) {
                SystemNoticeItemEntity prevEntity = list.get(position - 1);
                if (prevEntity.timeStr != null && prevEntity.timeStr.equals(module.timeStr)) {
                    item.enbleTime(false);
                } else {
                    item.enbleTime(true);
                }
            } else {
                item.enbleTime(true);
            }
        }

        @Override
        protected void onItemClick(int position, View v, SystemNoticeItemEntity module) {
            // Tapping a notice with an empty clickurl does nothing.
            if (!TextUtils.isEmpty(module.clickurl)) {
                SchemeUtils.start(SystemNoticeActivity.this, module.clickurl);
            }
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // The EMPTY tag is compared by reference, so only a placeholder tagged below is
            // reused; otherwise a new one is inflated and tagged.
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
