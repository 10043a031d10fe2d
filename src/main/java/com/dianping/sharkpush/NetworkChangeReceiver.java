package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dianping.nvnetwork.util.NetworkInfoHelper;

class NetworkChangeReceiver extends BroadcastReceiver {
    private Handler mHandler;

    NetworkChangeReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a connected state triggers anything; broadcasts reporting a lost connection do
        // nothing.
        if (NetworkInfoHelper.isNetworkConnected(context)) {
            // Dropping any pending CODE_HANDLER_CHECK_CONNECT first means a burst of connectivity
            // broadcasts leaves at most one queued message.
            mHandler.removeMessages(SharkPushService.CODE_HANDLER_CHECK_CONNECT);
            mHandler.sendMessage(mHandler.obtainMessage(SharkPushService.CODE_HANDLER_CHECK_CONNECT, 0, 1));
        }
    }
}
