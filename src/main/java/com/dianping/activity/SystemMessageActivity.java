/*
 * Shows system messages in a list the user can pull down to load more, keeping everything in
 * memory only. initView attaches the adapter, registers the activity as the refresh listener and
 * asks for a first load. Each pull calls historyFetch, which refreshes the list again. The
 * adapter's fetch asks for messages from startTime onward, and onRequestFinish puts the result at
 * the front and moves startTime to the first new entry's time. startTime and listRequest belong to
 * the activity and are shared with the adapter.
 */
package com.dianping.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_wedmer_message.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.SystemNoticeItemEntity;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.SystemNoticeItemLayout;

import java.util.Arrays;

public class SystemMessageActivity extends WedMerchantActivity implements PullToRefreshBase.OnRefreshListener {

    private MessageAapter listAdapter = new MessageAapter();
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Start time for the next request. It is null until a non-empty response arrives, and it is
     * lost when the activity is recreated.
     */
    private String startTime;

    WedAccountStatusService wedAccountStatusService;
    /**
     * The request in flight, matched by reference in the callbacks and cleared once either
     * callback has handled it.
     */
    private MApiRequest listRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.common_list_view);
        initView();
    }

    private void initView() {
        setTitle("系统消息").show();
        listAdapter.finish();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // PULL_FROM_START enables the pull-down gesture, which reaches onRefresh below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.refreshList();
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        listAdapter.historyFetch();
        // The pull indicator is closed by a post with zero delay, so it runs on a later pass of
        // the view's message queue. It does not wait for the request to finish.
        pullToRefreshBase.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshBase.onRefreshComplete();
            }
        }, 0L);
    }

    private class MessageAapter extends PullToRefreshListBaseAdapter<SystemNoticeItemEntity> {

        @Override
        protected void fetch(int page) {
                StringBuilder url = new StringBuilder();
                url.append("https://mapi.dianping.com/mapi/dpwedmer/getsystemmsgs.bin");
                // The first request has no startTime and asks without a filter;
                // android.text.TextUtils treats null as empty.
                if (!TextUtils.isEmpty(startTime)) {
                    url.append("?startdatestr=");
                    url.append(WedTextUtils.urlencode(startTime));
                }
                listRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(listRequest, this);
        }

        @Override
        protected View getItemView(int position, SystemNoticeItemEntity systemNoticeItemEntity, ViewGroup viewGroup) {
            SystemNoticeItemLayout systemNoticeItemLayout = (SystemNoticeItemLayout) LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.wedmer_layout_system_notice_item, viewGroup, false);
            systemNoticeItemLayout.setData(systemNoticeItemEntity);
            return systemNoticeItemLayout;
        }

        @Override
        protected void drawItem(int position, SystemNoticeItemEntity item, View itemView, ViewGroup parent) {

        }

        @Override
        protected void onItemClick(int position, View v, SystemNoticeItemEntity item) {
            // This uses the com.dianping.util TextUtils rather than the imported android one.
            // Empty or missing links are ignored.
            if (!com.dianping.util.TextUtils.isEmpty(item.clickurl)) {
                String action = item.clickurl;
                if (action.startsWith("www.")) { // add a scheme to bare web addresses
                    action = "http://" + action;
                }
                SchemeUtils.start(SystemMessageActivity.this, action);
            }
        }


        @Override
        public void onRequestFinish(MApiRequest request, MApiResponse response) {
                if (request == listRequest) {
                    listRequest = null;
                    // This endpoint's result is cast directly to an array of DPObject, not read
                    // from a wrapping object.
                    DPObject[] arrays = (DPObject[]) response.result();
                    SystemNoticeItemEntity[] entities = SystemNoticeItemEntity.messageFrom(arrays);
                    if (entities != null && entities.length > 0) {
                        // New entries are inserted at the start, and nothing is stored across
                        // visits.
                        list.addAll(0, Arrays.asList(entities));
                        // The next request starts from the time of entities[0], the head of this
                        // batch. An empty response leaves startTime unchanged, so a repeated pull
                        // asks for the same range.
                        startTime = entities[0].timeStr;
                    }
                    refreshDone(true);
                }
        }

        @Override
        public void onRequestFailed(MApiRequest request, MApiResponse response) {
                if (listRequest == request) {
                    listRequest = null;
                    // A failure leaves startTime unchanged, so the next pull retries the same
                    // range.
                    refreshFail(response.message().content());
                }
        }

        /**
         * Called by the pull gesture. It only calls refreshList, so a pull runs the same load as
         * the first one, using the current startTime.
         */
        public void historyFetch() {
            refreshList();
        }

    }

}
