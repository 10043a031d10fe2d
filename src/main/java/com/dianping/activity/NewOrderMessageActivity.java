/*
 * A pull-to-refresh list of new-order messages. Each fetch requests the message endpoint with
 * caching off and adds "startdatestr" once a start time is known. Returned entries are put at the
 * front of the list, and the time of the first returned entry becomes the next start time. Pulling
 * down refetches, and tapping an item opens its msgURL.
 */
package com.dianping.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.NewOrderMsgEntity;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.NewOrderMsgItemLayout;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

public class NewOrderMessageActivity extends WedMerchantActivity implements PullToRefreshBase.OnRefreshListener{
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Null until a non-empty page arrives, so the first fetch sends no start time. It is
     * URL-encoded before being added to the query.
     */
    private String startTime;
    // 历史消息
    private MApiRequest listRequest;
    WedAccountStatusService wedAccountStatusService;
    /**
     * Built at field initialisation, before onCreate, and set on the list in initView.
     */
    private MessageAapter listAdapter = new MessageAapter();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(com.dianping.android_wedmer_message.R.layout.common_list_view);
        initView();
    }
    private void initView() {
        setTitle("新订单").show();
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(com.dianping.android_wedmer_message.R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(listAdapter);
        // Starts the first load once the list and listener are in place.
        listAdapter.refreshList();
    }
    @Override
    public void onRefresh(final PullToRefreshBase pullToRefreshBase) {
        listAdapter.historyFetch();
        pullToRefreshBase.postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshBase.onRefreshComplete();
            }
        }, 0);
    }

    private class MessageAapter extends PullToRefreshListBaseAdapter<NewOrderMsgEntity> {

        @Override
        protected void fetch(int page) {

            StringBuilder url = new StringBuilder();
            url.append("https://mapi.wedmer.example/mapi/dpwedmer/getordermsgs.bin");

            if (!TextUtils.isEmpty(startTime)) {
                url.append("?startdatestr="+ WedTextUtils.urlencode(startTime));
            }
            // Stored so the callbacks can match the response. The adapter itself is passed as the
            // handler.
            listRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
            mapiService().exec(listRequest, this);
        }

        @Override
        public void onRequestFailed(MApiRequest req, MApiResponse resp) {
            if (listRequest == req) {
                listRequest = null;

                refreshFail(resp.message().content());
            }
        }

        @Override
        public void onRequestFinish(MApiRequest req, MApiResponse resp) {
            if (req == listRequest) {
                listRequest = null;
                // Entries are inserted at the start of the list, and startTime takes the first entry's
                // time. An empty or null page leaves both unchanged but still ends the refresh.
                DPObject[] result = (DPObject[])resp.result();
                NewOrderMsgEntity[] entities = NewOrderMsgEntity.from(result);
                if(entities != null && entities.length > 0){
                    list.addAll(0, Arrays.asList(entities));
                    startTime = entities[0].msgTimeStr;

                }
                refreshDone(true);
            }
        }

        @Override
        protected View getItemView(int position, NewOrderMsgEntity item, ViewGroup parent) {
            NewOrderMsgItemLayout view = (NewOrderMsgItemLayout) LayoutInflater.from(NewOrderMessageActivity.this).inflate(com.dianping.android_wedmer_message.R.layout.wedmer_layout_new_order_msg_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, NewOrderMsgEntity item, View itemView, ViewGroup parent) {
        }

        @Override
        protected void onItemClick(int position, View v, NewOrderMsgEntity item) {
            if(!com.dianping.util.TextUtils.isEmpty(item.msgURL)){
                String url = item.msgURL;
                if(url.startsWith("www.")){
                    url = "http://"  + url;
                }
                SchemeUtils.start(NewOrderMessageActivity.this, url);
            }
        }

        /**
         * 下拉刷新时重新加载列表
         */
        public void historyFetch(){
            refreshList();
        }

        /**
         * Replaces the adapter's backing list with the given one.
         */
        public void setDate(List<NewOrderMsgEntity> date) {
            list = date;
        }
    }
}
