package com.dianping.merchant.wed.message.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.activity.MainActivity;
import com.dianping.merchant.wed.common.framework.WedMerchantFragment;
import com.dianping.merchant.wed.common.service.WedAccountStatusService;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseAdapter;
import com.dianping.merchant.wed.message.entity.MessageItemEntity;
import com.dianping.merchant.wed.message.widget.MessageItemLayout;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageFragment extends WedMerchantFragment implements View.OnClickListener {
    private View rootView;
    private PullToRefreshListView pullToRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("pageName", "app_xx");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        listAdapter.startDaemon();
    }

    @Override
    public void onPause() {
        super.onPause();
        listAdapter.stopDaemon();
    }

    @Override
    public void onClick(View v) {
    }

    private final int PULL_MESSAGE_LIST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wedmer_frament_message, container, false);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wedAccountStatusService = new WedAccountStatusService(getHostActivity());
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.finish();
        listAdapter.init();
    }

    private final long PULL_MESSAGE_LIST_INTERVAL = 5 * 1000;// 消息自动抓取时间间隔/毫秒
    private final int MESSAGE_LENGTH = 5;// 消息种类个数
    private String[] messageTitles = new String[]{"新订单", "客户沟通", "低分评价", "活动报名", "系统公告"};// 消息种类名字
    private int[] messageIcons = new int[]{R.drawable.wedmer_icon_neworder, R.drawable.wedmer_icon_chat, R.drawable.wedmer_icon_awful_review, R.drawable.wedmer_icon_activity, R.drawable.wedmer_icon_system_notice};// 消息种类图标(要跟名字一一对应)
    private ListAdepter listAdapter = new ListAdepter();

    private class ListAdepter extends PullToRefreshListBaseAdapter<MessageItemEntity> {

        private MApiRequest pullRequest;

        @Override
        protected void fetch(int page) {
        }

        public void startDaemon() {
            if (listPullDaemon == null) {
                listPullDaemon = new ListPullDaemon();
            }
            listPullDaemon.running = true;
            listPullDaemon.tickImmediate();
        }

        public void stopDaemon() {
            listPullDaemon.running = false;
        }

        public void init() {
            for (int i = 0; i < MESSAGE_LENGTH; i++) {
                MessageItemEntity message = new MessageItemEntity();
                message.message = "";
                message.updateTime = "";
                message.unReadNumber = 0;
                message.title = messageTitles[i];
                message.iconRes = messageIcons[i];
                list.add(message);
            }
            notifyDataSetChanged();
        }

        public void refresh() {// 从Daemon调用刷新
            if (pullRequest == null) {
                StringBuilder url = new StringBuilder();
                url.append("http://mapi.shop-host.example/dpwedmer/getshopmessagelist.bin?");
                String systemNoticeLastDate = wedAccountStatusService.get("messageSystemNoticeLastPullDate", "");
                if (systemNoticeLastDate != null) {
                    url.append("announcestarttime=").append(TextUtils.urlencode(systemNoticeLastDate)).append("&");
                }
                String shopEventLastPullDate = wedAccountStatusService.get("messageShopEventLastPullDate", "");
                if (shopEventLastPullDate != null) {
                    url.append("eventstarttime=").append(TextUtils.urlencode(shopEventLastPullDate)).append("&");
                }
                pullRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(pullRequest, this);
            }
        }

        private void refreshSuccess(MessageItemEntity[] result) {
            int messageTipNum = 0;
            for (int i = 0; i < MESSAGE_LENGTH; i++) {
                list.get(i).updateTime = result[i].updateTime;
                list.get(i).unReadNumber = result[i].unReadNumber;
                list.get(i).message = result[i].message;
                messageTipNum += result[i].unReadNumber;
            }
            notifyDataSetChanged();
            listPullDaemon.tick();
            ((MainActivity) getHostActivity()).setTabMessageTip(messageTipNum);
        }

        private void refreshFail() {
            showShortToast("获取数据出错 T_T");
            listPullDaemon.tick();
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest,
                                    MApiResponse mApiResponse) {
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                if (mApiResponse.result() == null) {
                    showShortToast("数据错误 T_T");
                    return;
                }
                DPObject[] dpObjects = (DPObject[]) mApiResponse.result();
                if (dpObjects == null) {
                    showShortToast(mApiResponse.message().content());
                } else {
                    MessageItemEntity[] result = MessageItemEntity
                            .from(dpObjects);
                    if (result.length != MESSAGE_LENGTH) {
                        showShortToast("错误的返回数据 T_T");
                    } else {
                        refreshSuccess(result);
                    }
                }
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest,
                                    MApiResponse mApiResponse) {
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                refreshFail();
            }
        }

        @Override
        protected View getItemView(int position, MessageItemEntity module,
                                   ViewGroup parent) {
            MessageItemLayout view = (MessageItemLayout) LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.wedmer_layout_message_item, parent, false);
            ((MessageItemLayout) view).setData(module);
            return view;
        }

        @Override
        protected void drawItem(int position, MessageItemEntity module,
                                View itemRootView, ViewGroup parent) {
            MessageItemLayout view = (MessageItemLayout) itemRootView;
            ((MessageItemLayout) view).setData(module);
            view.setTitle(module.title);
            view.setIcon(module.iconRes);
            switch (position) {
                case 0:
                    view.setGAString("c_xxzx_xdd");
                    break;
                case 1:
                    view.setGAString("c_xxzx_khgg");
                    break;
                case 2:
                    view.setGAString("c_xxzx_dfpj");
                    break;
                case 3:
                    view.setGAString("c_xxzx_hdgm");
                    break;
                case 4:
                    view.setGAString("c_xxzx_xtgg");
                    break;
            }
        }

        @Override
        protected void onItemClick(int position, View v, MessageItemEntity module) {
            switch (position) {
                case 0:
                    SchemeUtils.start(getHostActivity(), SchemeUtils
                            .scheme()
                            + "://"
                            + MessageFragment.this
                            .getString(R.string.wedmer_scheme_orderlist)
                            + "?frommodule=4");
                    GAHelper.instance().statisticsEvent(v, "c_xxzx_xdd");
                    break;
                case 1:
                    SchemeUtils.start(getHostActivity(), R.string.wedmer_scheme_chatuserlist);
                    GAHelper.instance().statisticsEvent(v, "c_xxzx_khgg");
                    break;
                case 2:
                    // 低分评价
                    SchemeUtils.start(getHostActivity(),
                            "http://m.shop-host.example/wed/mobile/merchant/awful-review-list");
                    GAHelper.instance().statisticsEvent(v, "c_xxzx_dfpj");
                    break;
                case 3:
                    SchemeUtils.start(getHostActivity(), R.string.wedmer_scheme_shopeventlist);
                    GAHelper.instance().statisticsEvent(v, "c_xxzx_hdgm");
                    break;
                case 4:
                    SchemeUtils.start(getHostActivity(), R.string.wedmer_scheme_systemannounce);
                    GAHelper.instance().statisticsEvent(v, "c_xxzx_xtgg");
                    break;
            }
        }

        private ListPullDaemon listPullDaemon;

        private class ListPullDaemon extends Handler {

            public boolean running = true;
            public boolean skipTick;
            public boolean ticked;

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case PULL_MESSAGE_LIST:
                        ticked = false;
                        if (running) {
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
                if (!ticked) {
                    ticked = true;
                    this.sendEmptyMessageDelayed(PULL_MESSAGE_LIST,
                            PULL_MESSAGE_LIST_INTERVAL);
                }
            }

            public void tickImmediate() {
                skipTick = true;
                refresh();
                tick();
            }

        }
    }
}
