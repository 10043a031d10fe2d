// Stand-in for the Meizu push SDK: the base of the app's Meizu receiver. No Meizu push service sends to it, so
// onReceive dispatches nothing.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onRegister(Context context, String pushId);

    public void onMessage(Context context, String message) {
    }
}
