/*
 * Routes an incoming broadcast by its action string to one of three LogoutUtils calls: clearing
 * the cache, logging out, or logging out to switch accounts. Unknown actions are ignored.
 */
package com.dianping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.wedmer.utils.LogoutUtils;

public class LogoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dianping.wedmer.clearcache".equals(action)) {
            LogoutUtils.clearCache();
        } else if ("com.dianping.wedmer.logout".equals(action)) {
            LogoutUtils.logout(context);
        } else if ("com.dianping.wedmer.switchaccount".equals(action)) {
            // If the broadcast carries no "token" extra, getStringExtra returns null and that null
            // is passed on.
            String oldToken = intent.getStringExtra("token");
            LogoutUtils.logoutForSwitchAccount(context.getApplicationContext(), oldToken);
        }
    }
}
