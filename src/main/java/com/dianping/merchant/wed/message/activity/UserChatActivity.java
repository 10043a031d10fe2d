/*
 * Shows one shop–user conversation, chosen by the shopid and userid query parameters of the
 * launching intent's data URI. Each resume clears the list, refills it from a history request and
 * sends a chat-status update request. While the activity is started, a Handler-based daemon polls
 * every five seconds for messages newer than the highest id seen. Pulling down prepends older
 * pages, using the lowest nonzero id as the cursor. The adapter owns the messages, the id range
 * and both list requests; the activity handles only the chat-status request.
 */
package com.dianping.merchant.wed.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.util.TextUtils;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseAdapter;
import com.dianping.merchant.wed.message.entity.ChatItemEntity;
import com.dianping.merchant.wed.message.widget.ChatItemLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Iterator;

public class UserChatActivity extends WedMerchantActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * PULL_CHAT_LIST is the only message code the daemon handles; the 5000 ms delay runs from one
     * poll response to the next poll request.
     */
    private final int PULL_CHAT_LIST = 1;
    private final long PULL_CHAT_LIST_INTERVAL = 5 * 1000;


    /**
     * Both values go out as the status query parameter (0 for history pages, 1 for polling) and
     * are also compared with ChatItemEntity.messageStatus to pick the bubble layout.
     */
    private final int STATUS_HISTORY = 0;
    private final int STATUS_NEW = 1;

    private EditText message;
    private TextView sendBtn;
    private TextView networkDisconnect;

    private PullToRefreshListView pullToRefreshListView;
    private ListAdepter listAdapter = new ListAdepter();

    /**
     * Filled from the ShopLogo and UserFace fields of each successful history response; shopAvatar
     * is still null for messages typed before the first one arrives.
     */
    private String shopAvatar;
    private String userAvatar;
    /**
     * Both stay 0 until reloadIfNeeded parses nonzero values, and every request URL built here and
     * in the adapter reads them when it is built.
     */
    private int userId;
    private int shopId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageName("app_khgt_lt");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wedmer_activity_user_chat);
        initView();
    }

    private void initView() {
        networkDisconnect = (TextView)findViewById(R.id.network_disconnected);
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only the start (top) loading layout gets labels, because pulling from the start loads
        // older history.
        ILoadingLayout loading = pullToRefreshListView.getLoadingLayoutProxy(true,false);
        loading.setPullLabel("更多历史...");
        loading.setRefreshingLabel("正在载入...");
        loading.setReleaseLabel("更多历史...");
        listAdapter.finish();
        pullToRefreshListView.setAdapter(listAdapter);
        sendBtn = (TextView)findViewById(R.id.send_btn);
        message = (EditText)findViewById(R.id.message);
        sendBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so returning to the screen discards the
        // list and loads it again.
        reloadIfNeeded(getIntent().getData());
    }

    /**
     * A null URI leaves the current state untouched. A missing or zero shopid or userid shows an
     * error toast and finishes the activity; for example "?shopid=12" alone gives userId 0 and
     * closes the screen.
     */
    private void reloadIfNeeded(Uri uri){
        if(uri!=null) {
            int shopId=0;
            String shopIdStr = uri.getQueryParameter("shopid");
            if(shopIdStr!=null) {
                shopId = Integer.valueOf(shopIdStr);
            }
            int userId=0;
            String userIdStr = uri.getQueryParameter("userid");
            if(userIdStr!=null) {
                userId = Integer.valueOf(userIdStr);
            }
            if(userId == 0 || shopId == 0){
                showShortToast("错误的参数");
                finish();
                return;
            }
            this.userId = userId;
            this.shopId = shopId;
            reloadList();
        }
    }

    /**
     * Resetting msgIdMax and msgIdMin to 0 makes the next history request ask for lastmessageid=0,
     * and makes polling omit lastmessageid until ids arrive.
     */
    private void reloadList(){
        pullToRefreshListView.getRefreshableView().setSelection(listAdapter.list.size());
        listAdapter.list.clear();
        listAdapter.msgIdMax = 0;
        listAdapter.msgIdMin = 0;
        listAdapter.finish();
        listAdapter.historyFetch();
        initChatStatus();
    }

    private MApiRequest initChatStatusRequest;

    /**
     * At most one chat-status request is in flight; the activity callbacks below clear the field,
     * so a resume while one is pending sends nothing new.
     */
    private void initChatStatus() {
        if(initChatStatusRequest==null){
            initChatStatusRequest = mapiGet("http://m.api.merchant.example/dpwedmer/updatechatstatusaction.bin?shopid="+shopId+"&userid="+userId, this, CacheType.DISABLED);
            mapiService().exec(initChatStatusRequest, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only the chat-status request ends up here; list requests name the adapter as handler and
        // reach the adapter's own callbacks.
        if(mApiRequest == initChatStatusRequest){
            initChatStatusRequest = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(mApiRequest == initChatStatusRequest){
            initChatStatusRequest = null;
            showShortToast("初始化聊天状态失败");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling follows the visible lifetime: start re-arms the daemon, while stop only clears
        // running, so a pending message is dropped when it fires.
        listAdapter.startDaemon();
    }

    @Override
    protected void onStop() {
        listAdapter.stopDaemon();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.send_btn:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        // Whitespace-only input is ignored. The new entry has id 0, so on append it neither raises
        // msgIdMax nor changes msgIdMin.
        String messageStr = message.getText().toString().trim();
        if(!TextUtils.isEmpty(messageStr)) {
            ChatItemEntity msg = new ChatItemEntity();
            msg.message = messageStr;
            msg.id = 0;
            msg.local = true;
            msg.messageStatus = STATUS_NEW;
            msg.avatar = shopAvatar;
            listAdapter.append(msg);
            message.setText("");
            pullToRefreshListView.getRefreshableView().setSelection(listAdapter.list.size());
        }
    }

    @Override
    public void onRefresh(final PullToRefreshBase pullToRefreshBase) {
        // A pull requests an older history page; the indicator is dismissed on the next
        // message-loop pass rather than when the response arrives.
        listAdapter.historyFetch();
        pullToRefreshBase.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshBase.onRefreshComplete();
            }
        },0);
    }

    /**
     * Holds messages oldest first, keeps the id range used as request cursors, issues both poll
     * and history requests, and owns the polling daemon.
     */
    public class ListAdepter extends PullToRefreshListBaseAdapter<ChatItemEntity> {
        /**
         * Set by the first history response or failure; until then the daemon only reschedules and
         * never polls.
         */
        private boolean inited = false;
        private ListPullDaemon listPullDaemon;
        /**
         * msgIdMax is the newest id seen and is sent as lastmessageid when polling; msgIdMin is
         * the oldest nonzero id and is sent for history. Only reloadList resets them.
         */
        private int msgIdMax = 0;
        private int msgIdMin = 0;

        /**
         * The daemon is created on the first start and reused afterwards, so its ticked flag still
         * reflects any message queued before the last stop.
         */
        public void startDaemon() {
            if (listPullDaemon==null) {
                listPullDaemon = new ListPullDaemon();
            }
            listPullDaemon.running = true;
            listPullDaemon.tickImmediate();
        }

        /**
         * Relies on startDaemon having run first, as onStart precedes onStop.
         */
        public void stopDaemon() {
            listPullDaemon.running = false;
        }

        /**
         * Removes every other entry whose id equals the given entry's id, keeping the passed
         * instance itself; for id 0 this drops every other locally typed entry.
         */
        public void uniqueMessage(ChatItemEntity msgToChecked){
            int id = msgToChecked.id;
            Iterator<ChatItemEntity> iterator = list.iterator();
            while(iterator.hasNext()){
                ChatItemEntity msg = iterator.next();
                if(msg != msgToChecked && msg.id == id){
                    iterator.remove();
                }
            }
        }

        /**
         * Linear scan by id used to skip duplicates when merging responses; an id of 0 matches any
         * local entry.
         */
        private boolean listExists(int msgId){
            boolean exists = false;
            for(int i=0; i<list.size(); i++){
                if(list.get(i).id == msgId){
                    return exists = true;
                }
            }
            return exists;
        }

        /**
         * Poll results are appended in response order after the existing entries, skipping ids
         * already present. The view scrolls to the bottom only when something was added, and the
         * next poll is scheduled either way.
         */
        private void refreshSuccess(DPObject uploadResult){
            networkDisconnect.setVisibility(View.GONE);
            boolean changed = false;
            ChatItemEntity[] results = ChatItemEntity.from(uploadResult);
            if(results.length > 0) {
                for (int i  = 0; i<results.length; i++) {
                    if (!listExists(results[i].id)) {
                        list.add(results[i]);
                        changed = true;
                    }
                }
                calcMaxMinMsgId();
            }
            if(changed) {
                notifyDataSetChanged();
                pullToRefreshListView.getRefreshableView().setSelection(list.size());//滚动到最新消息
            }
            listPullDaemon.tick();
        }

        /**
         * Shows the disconnected banner and keeps polling at the normal interval; the next
         * successful poll hides it.
         */
        private void refreshFail(){
            networkDisconnect.setVisibility(View.VISIBLE);
            listPullDaemon.tick();
        }

        public void append(ChatItemEntity item){
            list.add(item);
            notifyDataSetChanged();
            calcMaxMinMsgId();
        }

        /**
         * Rescans the whole list on each call. The msgIdMin==0 clause lets the first id seed the
         * minimum: ids 0, 7, 4 leave min at 0, then set it to 7, then 4, with max 7. Both values
         * only move outward until reloadList resets them.
         */
        private void calcMaxMinMsgId(){
            for(ChatItemEntity wedChatMessageList : list){
                if(wedChatMessageList.id > msgIdMax){
                    msgIdMax = wedChatMessageList.id;
                }
                if((wedChatMessageList.id != 0 && wedChatMessageList.id < msgIdMin) || msgIdMin == 0){
                    msgIdMin = wedChatMessageList.id;
                }
            }
        }


        /**
         * A delayed PULL_CHAT_LIST message triggers refresh, and each poll response calls tick to
         * queue the next one; the ticked flag keeps at most one message pending.
         */
        private class ListPullDaemon extends Handler {
            public boolean running = true;
            public boolean skipTick = false;
            public boolean ticked = false;

            @Override
            public void dispatchMessage(Message msg) {
                switch(msg.what){
                    case PULL_CHAT_LIST:
                        // Cleared first so that a tick below, or one from a later response, can
                        // queue the next message.
                        ticked = false;
                        if(running){
                            // tickImmediate sets skipTick after its own poll, so the next message
                            // only reschedules instead of polling again right away.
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

            /**
             * Polls at once if history has loaded, then makes sure a message is queued; if one is
             * already pending, tick adds nothing.
             */
            public void tickImmediate() {
                skipTick = true;
                if (inited) {
                    refresh();
                }
                tick();
            }
        }

        //polls messages newer than msgIdMax
        private MApiRequest pullRequest;

        /**
         * Does nothing while a poll is pending, because that poll's response reschedules the loop.
         * lastmessageid is omitted while msgIdMax is 0, as in an empty conversation.
         */
        public void refresh(){
            if (pullRequest==null) {
                StringBuffer url = new StringBuffer();
                url.append("http://m.api.merchant.example/dpwedmer/getuserchatmessage.bin?shopid=").append(shopId).append("&userid=").append(userId).append("&status=").append(STATUS_NEW);
                if(msgIdMax > 0){
                    url.append("&lastmessageid=").append(msgIdMax);
                }
                pullRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(pullRequest, this);
            }
        }
        //loads messages older than msgIdMin
        private MApiRequest historyRequest;

        /**
         * History loading goes through the base adapter's refreshList; the request itself is built
         * in fetch below.
         */
        public void historyFetch(){
            refreshList();
        }

        /**
         * Results are walked from last to first and each is inserted at index 0, so results a, b,
         * c land at the head as a, b, c before the old entries. Selecting position results.length
         * keeps the previous top entry in view. An empty page turns pulling off because no older
         * history remains.
         */
        public void historySuccess(DPObject detailResult){
            boolean changed = false;
            ChatItemEntity[] results = ChatItemEntity.from(detailResult);
            if(results.length > 0) {
                for (int i = results.length -1 ; i >= 0; i--) {
                    if (!listExists(results[i].id)) {
                        list.add(0, results[i]);
                        changed = true;
                    }
                }
                calcMaxMinMsgId();
                refreshDone(changed);
                pullToRefreshListView.getRefreshableView().setSelection(results.length);
            }else{
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                refreshFail("没有更多历史了");
            }
            processChatInfo(detailResult);
        }

        public void historyFail(){
            refreshFail("获取失败");
        }

        /**
         * Each history response sets the action-bar title to the user name, with the shop name as
         * subtitle.
         */
        protected void processChatInfo(DPObject detailResult){
            if(detailResult != null){
                String shopName = detailResult.getString("ShopName");
                String userName = detailResult.getString("UserName");
                actionBar().setTitle(userName);
                actionBar().setSubTitle("来自：" + shopName);
            }
        }


        /**
         * The page number is ignored and msgIdMin is the cursor, which is 0 on the first load
         * after reloadList. A history request already in flight makes this a no-op.
         */
        @Override
        protected void fetch(int page) {
            if (historyRequest==null) {
                StringBuffer url = new StringBuffer();
                //读取聊天记录
                url.append("http://m.api.merchant.example/dpwedmer/getuserchatmessage.bin?shopid=").append(shopId).append("&userid=").append(userId).append("&status=").append(STATUS_HISTORY).append("&lastmessageid=").append(msgIdMin);
                historyRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(historyRequest, this);
            }
        }

        /**
         * STATUS_NEW entries, locally typed ones included, use the shop bubble layout; any other
         * status uses the user bubble. Each view receives shopId, userId and this adapter.
         */
        @Override
        protected View getItemView(int position, ChatItemEntity item, ViewGroup parent) {
            int layout;
            if(item.messageStatus == STATUS_NEW){
                layout = R.layout.wedmer_chat_shopmessage_item;
            }else {
                layout = R.layout.wedmer_chat_usermessage_item;
            }
            ChatItemLayout view = (ChatItemLayout) LayoutInflater.from(UserChatActivity.this).inflate(layout, parent, false);
            view.setShopId(shopId);
            view.setUserId(userId);
            view.setAdapter(this);
            return view;
        }

        @Override
        protected void drawItem(int position, ChatItemEntity module, View itemRootView, ViewGroup parent) {
            ((ChatItemLayout)itemRootView).setData(module);
        }

        /**
         * convertView is reused only when it carries the EMPTY tag, compared by reference;
         * otherwise a fresh empty view is inflated.
         */
        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            if (convertView!=null && convertView.getTag()==EMPTY) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView==null) {
                emptyView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }

        /**
         * Responses are matched by identity against the two request fields, and each field is
         * cleared before handling, so the handling itself may issue a new request.
         */
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if(pullRequest == mApiRequest){
                pullRequest = null;
                DPObject uploadResult = (DPObject) mApiResponse.result();
                if(uploadResult == null){
                    refreshFail();
                } else{
                    refreshSuccess(uploadResult);
                }
            }else if(historyRequest == mApiRequest){
                historyRequest = null;
                DPObject detailResult = (DPObject) mApiResponse.result();
                if(detailResult == null){
                    historyFail();
                } else{
                    historySuccess(detailResult);
                    shopAvatar = detailResult.getString("ShopLogo");
                    userAvatar = detailResult.getString("UserFace");
                }
                // The first history response scrolls to the newest message; setting inited then
                // lets the daemon poll on its next message.
                if (!inited) {
                    pullToRefreshListView.getRefreshableView().setSelection(list.size());
                }
                inited = true;
            }
        }

        /**
         * A failed history request still sets inited, so polling goes ahead without history.
         */
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if(pullRequest == mApiRequest){
                pullRequest = null;
                refreshFail();
            }else if(historyRequest == mApiRequest){
                historyRequest = null;
                historyFail();
                inited = true;
            }
        }


    }

}
