/*
 * Saves the broadcast's "pushTag" extra in preferences, then starts the push service with that tag
 * if a network is connected, or stops the service if not. Any failure after the extra is read is
 * caught and only printed.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If getStringExtra throws, this empty default is what gets saved and passed on; if the
        // extra is simply absent, the null it returns is saved instead.
        String pushTag = "";
        try {
            pushTag = intent.getStringExtra("pushTag");
        } catch (Exception ex) {
        }
        try {
            Preferences.getDefault(context).setString("pushTag", pushTag);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, so that case
            // also counts as disconnected and stops the service.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                Push.startPushService(context, pushTag);
            } else {
                Push.stopPushService(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
