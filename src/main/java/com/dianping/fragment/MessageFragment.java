/*
 * Shows the merchant's message list and polls the server for it about every five seconds while the
 * fragment is resumed. The adapter owns the single request in flight: refresh sends one only when
 * none is pending, and responses are matched against it by identity. A Handler-based daemon
 * schedules the polling, with a ticked flag that keeps at most one delayed message queued and a
 * skip flag so that a resume does not refresh twice in a row. Each successful load replaces the
 * list, stores the server's publish time and updates the unread badge on the host tab.
 */
package com.dianping.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.MessageItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.base.WedmerTabActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.MessageListRequest;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.MessageItemLayout;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;

public class MessageFragment extends MerchantFragment {

    /**
     * The Message.what value used by the polling Handler.
     */
    private final int PULL_MESSAGE_LIST = 1;
    /**
     * Delay in milliseconds between polls.
     */
    private final long PULL_MESSAGE_LIST_INTERVAL = 5000; // 5S
    private View rootView;
    private PullToRefreshListView pullToRefreshListView;
    private WedAccountStatusService wedAccountStatusService;
    /**
     * Created with the fragment object, not with its view.
     */
    private ListAdepter listAdapter = new ListAdepter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null saved state is replaced with an empty Bundle before it is passed to the
        // superclass.
        super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts on resume and stops on pause, so no new polls are scheduled while the
        // page is in the background.
        listAdapter.startDaemon();
    }

    @Override
    public String getPageName() {
        return "app_xx";
    }

    @Override
    public void onPause() {
        super.onPause();
        listAdapter.stopDaemon();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wedmer_frament_message, container, false);
        //挂载listview
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wedAccountStatusService = new WedAccountStatusService(getActivity());

        //设置标题
        LinearLayout mTitlebar = (LinearLayout) rootView.findViewById(R.id.message_titlebar);
        ((TextView) mTitlebar.findViewById(R.id.title_bar_title)).setText("消息");

        //挂载listview
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // Pull gestures are disabled; the list updates only through the first refresh and the
        // polling daemon.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);

        // The first load starts as soon as the view exists, before the daemon is started in
        // onResume.
        listAdapter.refresh();
    }


    private class ListAdepter extends PullToRefreshListBaseAdapter<MessageItemEntity> {

        private MApiRequest pullRequest;
        private ListPullDaemon listPullDaemon;

        public ListAdepter() {
        }

        @Override
        protected View getItemView(int position, MessageItemEntity item, ViewGroup parent) {
            // A new row is inflated and bound here, while drawItem binds data into an existing row
            // view.
            MessageItemLayout view = (MessageItemLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.wedmer_layout_message_item, parent, false);
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, MessageItemEntity module, View itemRootView, ViewGroup parent) {
            MessageItemLayout view = (MessageItemLayout) itemRootView;
            view.setData(module);
            // With no picture URL the icon is set to an empty string.
            if(TextUtils.isEmpty(module.picUrl)) {
                view.setIcon("");
            }
        }

        @Override
        protected void onItemClick(int position, View v, MessageItemEntity module) {
            // Rows without a target URL do nothing on click; otherwise the tap is logged with its
            // position and URL before the scheme is opened.
            if (module.urlTo != null && module.urlTo.length() != 0) {
                GAUserInfo gaUserInfo = new GAUserInfo();
                gaUserInfo.index = position;
                gaUserInfo.url = module.urlTo;
                GAHelper.instance().contextStatisticsEvent(getActivity(), module.gaStr, gaUserInfo, "tap");
                SchemeUtils.start(getActivity(), module.urlTo);
            }
        }

        /**
         * The daemon is created on first use, and stopDaemon and the request callbacks rely on it
         * existing.
         */
        public void startDaemon() {
            if (listPullDaemon == null) {
                listPullDaemon = new ListPullDaemon();
            }
            listPullDaemon.running = true;
            // Trace: at 0 s refresh runs and a message is queued for 5 s with skipTick set. At 5 s
            // the skip is consumed without a request and 10 s is queued. From then on a refresh
            // goes out every 5 s.
            listPullDaemon.tickImmediate();
        }

        public void stopDaemon() {
            // A message that is already queued still arrives, but with running false it neither
            // refreshes nor queues another, so polling ends.
            listPullDaemon.running = false;
        }

        public void refresh() {
            // A null pullRequest means nothing is in flight; while one is pending, further calls
            // do nothing, so slow responses never stack requests.
            if (pullRequest == null) {
                // The adapter itself is passed as the handler, so responses come back to
                // onRequestFinish and onRequestFailed below.
                pullRequest = MessageListRequest.getInstance().getMessgetListRequest(getContext(), this);
                mapiService().exec(pullRequest, this);
            }
        }

        @Override
        protected void fetch(int page) {
        }

        private void refreshSuccess(MessageItemEntity[] result) {
            // The list is replaced, not appended to, because each response holds the whole message
            // list.
            list.clear();
            int messageTipNum = 0;
            for (int i = 0; i < result.length; i++) {
                // Seven fields of each message are copied into a fresh entity.
                MessageItemEntity message = new MessageItemEntity();
                message.message = result[i].message;
                message.updateTime = result[i].updateTime;
                message.unReadNumber = result[i].unReadNumber;
                message.title = result[i].title;
                message.picUrl = result[i].picUrl;
                message.urlTo = result[i].urlTo;
                message.gaStr = result[i].gaStr;
                list.add(message);

                // Unread counts are summed for the tab badge: messages with 2, 0 and 3 unread give
                // a tip of 5.
                messageTipNum += result[i].unReadNumber;
            }
            finish();
            // Queues the next poll unless one is already queued, as it is when the refresh came
            // from dispatchMessage.
            listPullDaemon.tick();
            //处理消息提醒角标
            ((WedmerTabActivity) getActivity()).setTabTip("messagelist", messageTipNum);
        }

        private void refreshFail() {
            // A failure only queues the next poll, and the list keeps its previous contents.
            listPullDaemon.tick();
        }

        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            super.onRequestFinish(mApiRequest, mApiResponse);
            // Responses for any other request go only to the superclass.
            if (pullRequest == mApiRequest) {
                // Cleared first so the next refresh can send again, whatever this response holds.
                pullRequest = null;
                if (mApiResponse.result() == null) {
                    showToast("数据错误 T_T");
                } else {
                    DPObject results = (DPObject) mApiResponse.result();
                    if (results == null) {
                        showToast(mApiResponse.message().content());
                    } else {
                        // The server's PublicTime is kept in the account status service under
                        // messageListPublicTime.
                        wedAccountStatusService.set("messageListPublicTime", results.getString("PublicTime"));

                        MessageItemEntity[] messageItems = MessageItemEntity.from(results.getArray("MessageList"));

                        refreshSuccess(messageItems);
                    }
                }
            }
        }

        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            super.onRequestFailed(mApiRequest, mApiResponse);
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                // The error text is only logged; no toast is shown for failed requests.
                DSLog.i(mApiResponse.message().content());
                refreshFail();
            }
        }

        /**
         * A Handler built without a Looper argument uses the Looper of the creating thread. ticked
         * is true while a PULL_MESSAGE_LIST message is queued.
         */
        private class ListPullDaemon extends Handler {
            public boolean running = true;
            public boolean skipTick = false;
            public boolean ticked = false;

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case PULL_MESSAGE_LIST:
                        // Reset before anything else so that the tick below can queue the next
                        // message.
                        ticked = false;
                        if (running) {
                            // skipTick is set only by tickImmediate, which has just refreshed, so
                            // the first scheduled tick after a resume sends no request.
                            if (skipTick) {
                                skipTick = false;
                            } else {
                                refresh();
                            }
                            tick();
                        }
                        break;
                }
            }

            public void tick() {
                // This guard keeps at most one message queued, even though both dispatchMessage
                // and the request callbacks call tick.
                if (!ticked) {
                    ticked = true;
                    sendEmptyMessageDelayed(PULL_MESSAGE_LIST, PULL_MESSAGE_LIST_INTERVAL);
                }
            }

            public void tickImmediate() {
                // Set before refresh so the message queued below is consumed as a skip instead of
                // sending a second request 5 s later.
                skipTick = true;
                refresh();
                tick();
            }
        }
    }

}
