/*
 * Lists the merchant's chat conversations, first from the copy cached under messageChatList in the
 * account storage, then from a getuserchatlist request repeated every five seconds while the
 * activity is started. Each response overwrites the list position by position, and every finished
 * response stores the list again. Tapping a row opens the chat screen for that row's user and
 * shop. A Handler-based daemon, started in onStart and stopped in onStop, drives the polling and
 * stays idle until the first response or failure sets inited.
 */
package com.dianping.merchant.wed.message.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseAdapter;
import com.dianping.merchant.wed.message.entity.ChatListItemEntity;
import com.dianping.merchant.wed.message.widget.ChatListItemLayout;
import com.dianping.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserChatListActivity extends WedMerchantActivity implements RequestHandler<MApiRequest, MApiResponse> {
    /**
     * PULL_CHAT_LIST is the daemon's message code; the 5000 ms delay runs from one response to the
     * next poll request.
     */
    private final int PULL_CHAT_LIST = 1;
    private final long PULL_CHAT_LIST_INTERVAL = 5 * 1000;

    private WedAccountStatusService wedAccountStatusService;
    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageName("app_khgt_lb");
        super.onCreate(savedInstanceState);
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.wedmer_activity_user_chat_list);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listAdapter.startDaemon();
    }

    @Override
    protected void onStop() {
        listAdapter.stopDaemon();
        super.onStop();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
        // Pull gestures are off; only the initial load and the polling daemon update the list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.finish();
        // Cached entries show first; refreshList then starts the network load through the base
        // adapter.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<ChatListItemEntity> {
        /**
         * Set by the first response or failure; it lets the daemon poll, and it makes the first
         * successful update a forced redraw.
         */
        private boolean inited = false;
        private ListPullDaemon listPullDaemon;

        public void startDaemon() {
            if (listPullDaemon==null) {
                listPullDaemon = new ListPullDaemon();
            }
            listPullDaemon.running = true;
            listPullDaemon.tickImmediate();
        }

        public void stopDaemon() {
            listPullDaemon.running = false;
        }

        public void initHistory(){
            // A null or empty cache entry adds nothing; the adapter is notified either way.
            List<ChatListItemEntity> histories = (List<ChatListItemEntity>) wedAccountStatusService.storage.get("messageChatList", null);
            if(!CollectionUtils.isEmpty(histories)){
                for(ChatListItemEntity i : histories){
                    list.add(i);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Each PULL_CHAT_LIST message polls once inited, and every response calls tick to queue
         * the next. ticked keeps at most one message pending, and skipTick makes the first message
         * after tickImmediate only reschedule.
         */
        private class ListPullDaemon extends Handler {
            public boolean running = true;
            public boolean skipTick = false;
            public boolean ticked = false;

            @Override
            public void dispatchMessage(Message msg) {
                switch(msg.what){
                    case PULL_CHAT_LIST:
                        ticked = false;
                        if(running){
                            if(skipTick){
                                skipTick = false;
                                tick();
                                break;
                            }
                            if (inited) {
                                refresh();
                            }
                            else {
                                tick();
                            }
                        }
                        break;
                }
            }

            public void tick() {
                if (!ticked) {
                    ticked = true;
                    sendEmptyMessageDelayed(PULL_CHAT_LIST, PULL_CHAT_LIST_INTERVAL);
                }
            }

            public void tickImmediate() {
                skipTick = true;
                if (inited) {
                    refresh();
                }
                tick();
            }
        }

        private MApiRequest pullRequest;
        /**
         * False after a failed request, so the next successful update redraws even when no entry
         * differs.
         */
        private boolean networkDonnected = true;

        /**
         * Does nothing while a request is pending, because that request's response reschedules the
         * loop.
         */
        public void refresh(){
            if (pullRequest==null) {
                pullRequest = mapiGet("http://m.api.merchant.example/dpwedmer/getuserchatlist.bin", this, CacheType.DISABLED);
                mapiService().exec(pullRequest, this);
            }
        }

        /**
         * The list is resized to the result length, then entries that differ by equals are
         * replaced. Example: 3 entries and 5 results appends result[3] and result[4]. A change of
         * length, an empty result, a differing entry, forceUpdate or an earlier failure forces a
         * redraw.
         */
        private void pullRefreshUpdate(ChatListItemEntity[] result, boolean forceUpdate) {
            boolean changed = false;
            int count;
            if (result.length > 0) {
                if (result.length != list.size()) {
                    changed = true;
                    if (result.length > list.size()) {
                        while (list.size() < result.length) {
                            // result[list.size()] is the first result not yet in the list, so each
                            // pass appends the next one in order.
                            list.add(result[list.size()]);
                        }
                    }else {
                        // The trailing entries are dropped from list itself, which stays
                        // serializable for the cache.
                        list.subList(result.length, list.size()).clear();
                    }
                }
                count = result.length;
                for (int i=0; i<count; ++i) {
                    if (!list.get(i).equals(result[i])) {
                        list.set(i, result[i]);
                        changed = true;
                    }
                }
            }else {
                list.clear();
                changed = true;
            }
            // The next poll is queued after every update, whether or not anything changed.
            refreshDone(!networkDonnected || forceUpdate || changed);
            listPullDaemon.tick();
        }

        /**
         * Shows an error through refreshFail and keeps polling at the normal interval.
         */
        private void pullRefreshFail(){
            refreshFail("刷新出错");
            listPullDaemon.tick();
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (pullRequest==mApiRequest) {
                pullRequest = null;
                // A finished response with a null result counts as a failure, but networkDonnected
                // is still set true and the list is stored again below.
                DPObject[] uploadResult = (DPObject[]) mApiResponse.result();
                if (uploadResult==null) {
                    pullRefreshFail();
                }else {
                    // forceUpdate is !inited, so the first network result always redraws, even
                    // when it matches the cached list.
                    pullRefreshUpdate(ChatListItemEntity.from(uploadResult), !inited);
                }
                inited = true;
                // Stored after every finished response, so initHistory reads it the next time the
                // activity is created.
                wedAccountStatusService.storage.put("messageChatList", list);
                networkDonnected = true;
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (pullRequest==mApiRequest) {
                pullRequest = null;
                pullRefreshFail();
                inited = true;
                networkDonnected = false;
            }
        }

        /**
         * Sends the same request as refresh and stores it in pullRequest, so its response goes
         * through the same handlers and also schedules the next poll.
         */
        @Override
        protected void fetch(int page) {
            pullRequest = mapiGet("http://m.api.merchant.example/dpwedmer/getuserchatlist.bin", this, CacheType.DISABLED);
            mapiService().exec(pullRequest, this);
        }

        @Override
        protected View getItemView(int position, ChatListItemEntity item, ViewGroup parent) {
            // Each call inflates a new row and fills it at once.
            ChatListItemLayout view = (ChatListItemLayout) LayoutInflater.from(UserChatListActivity.this).inflate(R.layout.wedmer_layout_user_chat_list_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, ChatListItemEntity module, View itemRootView, ViewGroup parent) {
            ChatListItemLayout user = (ChatListItemLayout) itemRootView;
            user.setData(module);
        }

        @Override
        protected void onItemClick(int position, View v, ChatListItemEntity module) {
            // Opens a chat screen through the app's scheme, passing the row's userid and shopid,
            // the same query names UserChatActivity reads from its intent data.
            SchemeUtils.start(v.getContext(), SchemeUtils.scheme() + "://" + getString(R.string.wedmer_scheme_userchat)+"?userid="+module.userId+"&shopid="+module.shopId);
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // convertView is reused only when it carries the EMPTY tag, compared by reference;
            // otherwise a fresh empty view is inflated.
            if (convertView!=null && convertView.getTag()==EMPTY) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView==null) {
                emptyView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }

    }

}
