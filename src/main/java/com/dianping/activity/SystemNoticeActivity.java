/*
 * Shows platform notices as SystemNoticeItemEntity rows in a list that cannot be pulled to
 * refresh, combining a saved history with new items. initView restores the list saved under
 * "messageSystemNoticeList" and then refreshes. fetch asks for notices from the time stored under
 * "messageSystemNoticeLastPullDate". A successful response is added in front of the history and
 * saved again. drawItem shows a row's time only when it differs from the row above, so rows that
 * share a time appear grouped under one heading.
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
import com.dianping.entity.SystemNoticeItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.SystemNoticeItemLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SystemNoticeActivity extends WedMerchantActivity {


    /**
     * The adapter is built with the activity but reads storage only after onCreate has assigned
     * wedAccountStatusService.
     */
    private ListAdepter listAdapter = new ListAdepter();
    private PullToRefreshListView pullToRefreshListView;
    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initView, because initHistory and fetch depend on it.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.common_list_view);
        initView();
    }

    @Override
    public String getPageName() {
        return "app_xttz";
    }

    private void initView() {
        setTitle("平台公告").show();
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pulling is disabled, so notices are loaded only once, when the activity is created.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        // History first, then the refresh, so fetched notices end up ahead of the restored ones.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<SystemNoticeItemEntity> {

        /**
         * Holds the outstanding request so the callbacks can ignore responses they did not ask
         * for.
         */
        private MApiRequest initRequest;

        /**
         * Appends the saved notices, if any. A null or empty stored value leaves the list as it
         * is.
         */
        public void initHistory() {
            List<SystemNoticeItemEntity> history = (List<SystemNoticeItemEntity>) wedAccountStatusService.storage.get("messageSystemNoticeList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (SystemNoticeItemEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // The reference match plus the reset to null means a response is handled at most once.
            if (initRequest == mApiRequest) {
                initRequest = null;
                // The result is the notice array itself rather than an object that wraps it.
                DPObject[] dps = (DPObject[]) mApiResponse.result();
                SystemNoticeItemEntity[] entities = SystemNoticeItemEntity.from(dps);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                // Unlike the server-supplied times used elsewhere, the next start is always the
                // device clock at the moment of success. This happens even when the response is
                // empty.
                wedAccountStatusService.set("messageSystemNoticeLastPullDate", formatter.format(curDate));

                if (entities != null && entities.length > 0) {
                    // The new batch goes to the front, for example saved A plus new B,C gives
                    // B,C,A. The combined list is saved only when the batch has at least one
                    // notice.
                    list.addAll(0, Arrays.asList(entities));
                    wedAccountStatusService.storage.put("messageSystemNoticeList", list);
                }
                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // On failure the stored pull time stays put, so the next visit asks for the same
                // range.
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {

            // The first visit sends no startdatestr. Later visits send the encoded time of the
            // last successful pull.
            String url = "https://mapi.dianping.com/mapi/dpwedmer/getsystemnotice.bin";
            String startDateStr = wedAccountStatusService.get("messageSystemNoticeLastPullDate", "");
            if (!TextUtils.isEmpty(startDateStr)) {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("?startdatestr=");
                builder.append(WedTextUtils.urlencode(startDateStr));
                url = builder.toString();
            }
            // Caching is off so every load reaches the server, and initRequest is set before exec
            // so the result can be matched.
            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }

        @Override
        protected View getItemView(int position, SystemNoticeItemEntity item, ViewGroup parent) {
            // Each call inflates and binds a new notice row.
            SystemNoticeItemLayout view = (SystemNoticeItemLayout) LayoutInflater.from(SystemNoticeActivity.this).inflate(R.layout.wedmer_layout_system_notice_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, SystemNoticeItemEntity module, View itemRootView, ViewGroup parent) {
            SystemNoticeItemLayout item = (SystemNoticeItemLayout)itemRootView;
            // Both branches set the time visibility explicitly, so each row's state depends only
            // on its own position. With rows at 0 and 1 both timed T, row 0 shows T and row 1
            // hides it. A null time on the previous row always shows the current one.
            if (position > 0){
                SystemNoticeItemEntity prevEntity = list.get(position-1);
                if (prevEntity.timeStr != null && prevEntity.timeStr.equals(module.timeStr)){
                    item.enbleTime(false);
                }else {
                    item.enbleTime(true);
                }
            }else {
                item.enbleTime(true);
            }
        }

        @Override
        protected void onItemClick(int position, View v, SystemNoticeItemEntity module) {
            // Notices without a click link do not react to taps.
            if (!TextUtils.isEmpty(module.clickurl)) {
                SchemeUtils.start(SystemNoticeActivity.this, module.clickurl);
            }
        }


        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // A recycled view is reused only when its tag is the EMPTY marker. Otherwise the
            // placeholder is inflated and tagged for later reuse.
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
