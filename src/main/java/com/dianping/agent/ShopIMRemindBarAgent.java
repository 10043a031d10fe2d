package com.dianping.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.parrot.kit.mvp.MessageStatusPresenter;
import com.dianping.shield.viewcell.BaseViewCell;
import com.dianping.wedmer.utils.SchemeUtils;

/**
 * The unread chat bar of the home page. It hears the unread count the application broadcasts
 * in-process (com.dianping.wedmer.home.msg.unreadnum, extra unread_msg_count) and shows
 * "您有N条未读消息" while the count is above 0; a tap opens the message tab.
 */
public class ShopIMRemindBarAgent extends HoloAgent {

    public static final String ACTION_UNREAD_NUM = "com.dianping.wedmer.home.msg.unreadnum";
    public static final String EXTRA_UNREAD_MSG_COUNT = "unread_msg_count";

    private int unreadCount;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra(EXTRA_UNREAD_MSG_COUNT, 0);
            if (count != unreadCount) {
                unreadCount = count;
                updateAgentCell();
            }
        }
    };

    public ShopIMRemindBarAgent(Fragment fragment, FeatureBridgeInterface featureBridgeInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, featureBridgeInterface, pageContainerInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ACTION_UNREAD_NUM));
        // The count broadcast before the bar existed is asked for again.
        MessageStatusPresenter.getInstance().getUnReadMessageNum();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        return new RemindBarViewCell(getContext());
    }

    private class RemindBarViewCell extends BaseViewCell {

        RemindBarViewCell(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return unreadCount > 0 ? 1 : 0;
        }

        @Override
        public int getRowCount(int section) {
            return unreadCount > 0 ? 1 : 0;
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            TextView bar = new TextView(getContext());
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bar.setTextColor(0xFFFF5F7E);
            bar.setBackgroundColor(0xFFFFF0F3);
            int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            bar.setPadding(padding, padding, padding, padding);
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeUtils.start(getContext(), SchemeUtils.scheme() + "messagelist");
                }
            });
            return bar;
        }

        @Override
        public void updateView(View view, int section, int row, ViewGroup parent) {
            ((TextView) view).setText("您有" + unreadCount + "条未读消息，点击查看");
        }
    }
}
