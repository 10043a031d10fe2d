package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Phone state events (boot, unlock, power, network, calls; see the manifest) start the push
 * service again when a network is connected and the push client was set up in this process.
 */
public class PhoneStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Push.environment == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                Push.startPushService(context, intent == null ? "phonestatus" : String.valueOf(intent.getAction()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
