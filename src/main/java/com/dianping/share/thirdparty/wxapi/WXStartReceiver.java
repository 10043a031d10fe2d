/*
 * Calls WXHelper.registerApp with the receiving context on every broadcast delivered, ignoring the
 * intent's contents.
 */
package com.dianping.share.thirdparty.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WXHelper.registerApp(context);
    }
}
