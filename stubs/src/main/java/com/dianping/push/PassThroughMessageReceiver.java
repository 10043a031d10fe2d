// Stand-in for the push library's dispatch of pass-through messages: the main screen takes one as an in-app push,
// else it shows as a notification.
package com.dianping.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushNotificationHelper;

import org.json.JSONObject;

/**
 * A pass-through message of the push client (its JSON in the "message" extra) reaches the app: while
 * the main screen is in front it takes it as an in-app push (APP_INNER_PUSH_ACTION) and shows the
 * banner; otherwise it is shown as a notification. A message with nothing to show, such as a log
 * request, is left to its own receiver.
 */
public class PassThroughMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(message);
            if (TextUtils.isEmpty(json.optString("content"))) {
                return;
            }
            Intent inner = new Intent(AppInnerPushStaticVar.APP_INNER_PUSH_ACTION);
            inner.setPackage(context.getPackageName());
            inner.putExtra(AppInnerPushReceiver.EXTRA_PUSH_MSG, message);
            // The main screen's receiver answers RESULT_OK when it shows the banner.
            context.sendOrderedBroadcast(inner, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getResultCode() != Activity.RESULT_OK) {
                        PushNotificationHelper.intance(context).showPushNotification(json);
                    }
                }
            }, null, Activity.RESULT_CANCELED, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
