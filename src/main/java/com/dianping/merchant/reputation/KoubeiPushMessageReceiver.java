/*
 * Plays a notification sound once for a reputation push broadcast. The good-review sound plays for
 * the KOUBEI.GOOD action, and the bad-review sound plays for every other action this receiver
 * gets. Both go through the shared MediaPlayerManager with a repeat count of 1.
 */
package com.dianping.merchant.reputation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.utils.MediaPlayerManager;

/**
 * @fun 收到口碑变更push消息后 播放音乐
 */
public class KoubeiPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dianping.dpmerchant.action.push.KOUBEI.GOOD")) {
            MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.koubei_good_notify, 1);
        } else {
            MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.koubei_bad_notify, 1);
        }
    }
}
