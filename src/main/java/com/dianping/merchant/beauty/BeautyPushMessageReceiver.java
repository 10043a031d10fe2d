/*
 * Plays the beauty_notify raw sound through the shared MediaPlayerManager whenever this push
 * broadcast arrives, passing 1 as the repeat argument.
 */
package com.dianping.merchant.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;

public class BeautyPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.beauty_notify, 1);
    }
}
