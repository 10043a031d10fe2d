/*
 * Plays the KTV notification sound through MediaPlayerManager whenever a new-order broadcast
 * arrives, passing 1 to startPlayRepeat.
 */
package com.dianping.merchant.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;

/**
 * ktv 新订单通知广播接收器
 */
public class KTVPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context,R.raw.ktv_notify,1);
    }
}
