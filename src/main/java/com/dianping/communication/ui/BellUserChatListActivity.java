/*
 * Screen listing the merchant's user conversations. UserChatPresenter loads the list and reports
 * through onGetUserChatListSuccess or onGetUserChatListFail. While the page is visible it is also
 * registered for pushed messages, and each push moves that conversation to the top and writes the
 * list to the shared cache. The presenter's pull is scheduled one second after each onResume;
 * onStop stops polling and unregisters from push, so pushes only update the list between those two
 * calls.
 */
package com.dianping.communication.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImUserChatItem;
import com.dianping.parrot.kit.mvp.IUserChatListPresenter;
import com.dianping.parrot.kit.mvp.IUserChatView;
import com.dianping.parrot.kit.mvp.PollingService;
import com.dianping.parrot.kit.mvp.UserChatPresenter;
import com.dianping.parrot.kit.widget.RecyclerViewEmptySupport;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.PushMessageCallBack;
import com.dianping.parrot.parrotlib.impl.PushMessageImpl;
import com.dianping.utils.PXUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.view.NovaTextView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户会话列表页面
 */
public class BellUserChatListActivity extends MerchantActivity implements IUserChatView, PushMessageCallBack {
    LinearLayoutManager mLayoutManager;
    RecyclerViewEmptySupport mUserChatList;
    UserChatListAdapter mUserChatListAdapter;
    /**
     * Created in init and used both from the delayed pull and from the empty view's retry click.
     */
    IUserChatListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dianping.communication.R.layout.activity_userchat_list);
        init();
    }

    @Override
    protected void onResume() {
        // The pull waits one second after each resume.
        mUserChatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.pullUserChatList();
            }
        }, 1000);
        // Paired with unRegister in onStop, so this activity receives onReceive only while
        // started.
        PushMessageImpl.getInstance().register(this);
        super.onResume();
    }

    @Override
    public String getPageName() {
        return "c_24xlmrxq";
    }

    private void init() {
        presenter = new UserChatPresenter(this);
        // Config is requested before the views are wired.
        presenter.userChatListConfig();
        mUserChatList = (RecyclerViewEmptySupport) findViewById(com.dianping.communication.R.id.user_chatlist);
        // Built in code as the RecyclerView's empty view; its text doubles as the state marker
        // that the click handler below checks.
        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, PXUtils.dip2px(this, 16), 0, PXUtils.dip2px(this, 16));
        textView.setText("正在加载中...");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two retry texts trigger a reload, so taps while "loading" is shown do
                // not start duplicate pulls.
                if (textView.getText().equals("暂无相关数据,点击重试") || textView.getText().equals("加载失败，点击重试")) {
                    textView.setText("正在加载中...");
                    mUserChatList.setHasLoadFinish(false, "暂无相关数据,点击重试");
                    presenter.pullUserChatList();
                }
            }
        });
        mUserChatList.setEmptyView(textView);
        // Starts with an empty mutable list, which onReceive later edits in place.
        mUserChatListAdapter = new UserChatListAdapter(this, new ArrayList<ImUserChatItem>());
        mLayoutManager = new LinearLayoutManager(this);
        mUserChatList.setAdapter(mUserChatListAdapter);
        mUserChatList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onReceive(final ImMessageData messageBody) {
        final String userID = messageBody.userId;
        final String shopID = messageBody.shopId;
        ImUserChatItem receiveChatItem = new ImUserChatItem();
        receiveChatItem.shopId = messageBody.shopId;
        receiveChatItem.userId = messageBody.userId;
        receiveChatItem.userFace = messageBody.userFace;
        receiveChatItem.userName = messageBody.userName;
        receiveChatItem.lastMessgeTimeStr = messageBody.msgFormatTime;
        receiveChatItem.lastMessge = messageBody.message;
        receiveChatItem.fromShop = messageBody.shopName;
        receiveChatItem.shopLogo = messageBody.shopLogo;
        receiveChatItem.branchName = messageBody.branchName;
        // The adapter's own list is edited directly and then set back, so the adapter and the
        // cache see the same order.
        List<ImUserChatItem> userChatItemList = mUserChatListAdapter.getmUserChatData();
        for (int i = 0; i < userChatItemList.size(); i++) {
            ImUserChatItem userChatItem = userChatItemList.get(i);
            // A conversation is identified by the pair of user id and shop id, so one user talking
            // to two shops has two rows.
            if (userChatItem.userId.equals(userID) && userChatItem.shopId.equals(shopID)) {
                // The old unread count is carried over before the old row is removed. For example,
                // a row with 2 unread becomes a new top row with 3 after the increment below.
                receiveChatItem.unReadNum = userChatItem.unReadNum;
                userChatItemList.remove(userChatItem);
                break;
            }
        }
        // Runs for both new and existing conversations, so every pushed message adds exactly one
        // unread.
        receiveChatItem.unReadNum++;
        userChatItemList.add(0, receiveChatItem);
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        mUserChatListAdapter.setmUserChatData(userChatItemList);
        // The full reordered list replaces the cached entry under the key that AccountReceive
        // clears on logout or account switch.
        ParrotLib.getInstance().cacheFactory().put("pull_user_chat_list", userChatItemList.toArray(new ImUserChatItem[userChatItemList.size()]));
    }


    @Override
    public void onRefresh(ImMessageData messageData) {

    }

    @Override
    public void onRead(String ids) {

    }

    @Override
    public void onGetUserChatListSuccess(ImUserChatItem[] imUserChatItems) {
        // A successful empty result still marks loading finished, with the no-data retry text.
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        // The array is copied into an ArrayList because onReceive later removes and inserts rows,
        // which a bare Arrays.asList view would not allow.
        mUserChatListAdapter.setmUserChatData(new ArrayList<ImUserChatItem>(Arrays.asList(imUserChatItems)));
    }

    @Override
    public void onGetUserChatListFail(String errorMsg) {
        // A failure clears the rows and switches to the load-failed retry text, which the empty
        // view's click handler treats as retryable.
        mUserChatList.setHasLoadFinish(true, "加载失败，点击重试");
        mUserChatListAdapter.setmUserChatData(new ArrayList<ImUserChatItem>());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setRightTitle(boolean isShow, final String url, String title) {
        // Right-side items are removed first, so repeated calls never stack buttons, and isShow
        // false just leaves the bar empty.
        getTitleBar().removeAllRightViewItem();
        if (isShow) {
            NovaTextView textView = (NovaTextView) LayoutInflater.from(this).inflate(com.dianping.lib.R.layout.title_bar_text, null, false);
            textView.setText(title);
            textView.setTextColor(Color.BLACK);
            this.getTitleBar().addRightViewItem(textView, "rightTitle", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click logs a statistics event on the "cbg" channel for this page before
                    // opening the configured URL in a web container.
                    String page_info_key = AppUtil.generatePageInfoKey(BellUserChatListActivity.this);
                    Statistics.getChannel("cbg").writeModelClick(page_info_key, "b_3o9h77ke", null, "c_24xlmrxq");
                    TitansIntentUtils.startActivity(BellUserChatListActivity.this, url);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling is stopped here, so it does not run while the page is in the background.
        PollingService.stopUserChatListPolling(this);
        PushMessageImpl.getInstance().unRegister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
