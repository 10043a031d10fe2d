/*
 * Shows the wedding-message list, combining messages cached on the device with new ones pulled
 * from the server. The adapter first loads the list stored under "weddingMessageList", then
 * refreshes; fetch asks for messages since the last recorded pull time. A successful response puts
 * the new messages in front, stores the whole list again and records the current time for the next
 * pull.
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
import com.dianping.entity.WeddingMessageEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.WeddingMessageLayout;
import com.dianping.widget.view.GAHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 婚礼人消息
 *
 */
public class WeddingMessageAcivity extends WedMerchantActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();
    private WedAccountStatusService wedAccountStatusService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        GAHelper.instance().setGAPageName("app_hlrxx");
        super.onCreate(savedInstanceState);

        // The adapter reads storage and settings through this service, so it must exist before
        // initView loads history or fetches.
        this.wedAccountStatusService = new WedAccountStatusService(this);

        setContentView(R.layout.common_list_view);

        initView();

    }

    @Override
    public String getPageName() {
        return "app_hlrxx";
    }

    private void initView() {
        this.setTitle("婚礼人消息").show();
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);

        //读取消息
        listAdapter.initHistory();
        // History is loaded first so cached messages are already in the list when new ones are put
        // in front of them.
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<WeddingMessageEntity> {
        /**
         * Tracks the outstanding request; callbacks compare by reference, ignore any other
         * request, and clear it once a result or failure arrives.
         */
        private MApiRequest initRequest;

        public void initHistory() {

            // Raw cast of whatever was stored under this key; entries are appended in stored order
            // with no duplicate check.
            List<WeddingMessageEntity> history = (List) wedAccountStatusService.storage.get("weddingMessageList", null);
            if (!CollectionUtils.isEmpty(history)) {
                for (WeddingMessageEntity i : history) {
                    list.add(i);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;

                DPObject[] result = (DPObject[]) mApiResponse.result();
                WeddingMessageEntity[] entities = WeddingMessageEntity.from(result);
                if (entities != null && entities.length > 0) {
                    // New messages go in front in the order returned, e.g. cached [c, d] plus
                    // response [a, b] gives [a, b, c, d]; the combined list is then stored.
                    list.addAll(0, Arrays.asList(entities));
                    wedAccountStatusService.storage.put("weddingMessageList", list);
                }
                // The pull time is saved even when nothing came back, so the next fetch starts
                // from this moment, in local time to the second.
                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = dateFormat.format(now);
                wedAccountStatusService.set("weddingMessageLastPullDate", time);

                refreshDone(true);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (initRequest == mApiRequest) {
                initRequest = null;
                // The pull date is left unchanged on failure, so the next fetch asks from the same
                // start date again.
                refreshFail(mApiResponse.message().content());
            }
        }

        @Override
        protected void fetch(int page) {
            String url = "https://mapi.service.example/mapi/dpwedmer/getartisanmsgs.bin";
            // An empty default means the first pull is sent without a start date.
            String startDateStr = wedAccountStatusService.get("weddingMessageLastPullDate", "");

            if (!TextUtils.isEmpty(startDateStr)) {
                url += "?startdatestr=" + WedTextUtils.urlencode(startDateStr);
            }
            String blanckTime = wedAccountStatusService.get("messageListPublicTime", "");
            if (!TextUtils.isEmpty(blanckTime)) {
                // Added only when "messageListPublicTime" is set; the separator is "&" if a query
                // string exists, else "?".
                url += (url.contains("?") ? "&" : "?") + "startdatestr=" + WedTextUtils.urlencode(startDateStr);
            }

            initRequest = mapiGet(url, this, CacheType.DISABLED);
            mapiService().exec(initRequest, this);
        }


        @Override
        protected View getItemView(int position, WeddingMessageEntity item, ViewGroup parent) {
            // A fresh row is inflated and filled on every call; drawItem then decides whether its
            // time label shows.
            WeddingMessageLayout view = (WeddingMessageLayout) LayoutInflater.from(WeddingMessageAcivity.this).inflate(R.layout.wedmer_layout_wedding_message_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, WeddingMessageEntity module, View itemRootView, ViewGroup parent) {
            WeddingMessageLayout item = (WeddingMessageLayout) itemRootView;
            // The time shows on the first row and whenever msgTime differs from the row above,
            // e.g. times T1, T1, T2 give show, hide, show; a null previous time shows it.
            if (position > 0) {
                WeddingMessageEntity prevEntity = list.get(position - 1);
                if (prevEntity.msgTime != null && prevEntity.msgTime.equals(module.msgTime)) {
                    item.enbleTime(false);
                } else {
                    item.enbleTime(true);
                }
            } else {
                item.enbleTime(true);
            }
        }

        @Override
        protected void onItemClick(int position, View v, WeddingMessageEntity module) {
            if (!TextUtils.isEmpty(module.msgUrl)) {
                String url = module.msgUrl;
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                SchemeUtils.start(WeddingMessageAcivity.this, url);
            }

        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // A recycled view is reused only when it carries the EMPTY tag, compared by reference;
            // otherwise a new empty row is inflated and tagged.
            if (convertView != null && convertView.getTag() == EMPTY) {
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
