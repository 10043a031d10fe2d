/*
 * Registers the app with WeChat through WXHelper whenever this broadcast arrives, showing a short
 * toast first only in debug builds.
 */
package com.dianping.dppos.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dianping.utils.Environment;

public class WXStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Environment.isDebug())
            Toast.makeText(context, "weixin start", Toast.LENGTH_SHORT).show();
        WXHelper.registerApp(context);
    }

}
