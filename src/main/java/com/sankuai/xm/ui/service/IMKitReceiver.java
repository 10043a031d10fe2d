package com.sankuai.xm.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MessageTransferManager for time zone and system time changes, so that the login
 * SDK can correct its server time offset.
 */
public class IMKitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
            MessageTransferManager.getInstance().notifySystemTimeChange();
        }
    }
}
