/*
 * Receives the Meizu channel's callbacks. onRegister stores a non-empty push id through
 * ThirdPartyTokenManager. onMessage parses the message JSON and picks a state: expired first, then
 * already seen (checked against PushNotificationHelper's id list), otherwise shown. Every message,
 * whatever its state, is then reported to StatisticsHelper with its group id and message id.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.util.TimeUtils;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import org.json.JSONObject;

/**
 * The Meizu channel: keeps the push id as the channel's token and shows its messages as the
 * other channels do (expired 103, duplicate 102, shown 101, unreadable 100).
 */
public class MZPushReceiver extends MzPushMessageReceiver {

    private static final String TAG = MZPushReceiver.class.getSimpleName();

    @Override
    public void onRegister(Context context, String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            Log.i(TAG, "push id is null, return");
            return;
        }
        ThirdPartyTokenManager.instance(context).bindToken(StatisticsProtocol.PUSH_CHANNEL_MZ, pushId);
    }

    @Override
    public void onMessage(Context context, String message) {
        // Every branch of the try and the catch assigns state, so the report below always has one.
        int state;
        // Starts as an empty object so that, when parsing fails, the report reads "" for groupid
        // and pushmsgid.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(message);
            String msgId = json.getString("pushmsgid");
            // An expired of 0, or a missing one, means the message never expires. Otherwise it is
            // compared in milliseconds with TimeUtils' clock: expired 1000 with the clock at 1000
            // counts as expired.
            long expired = json.optLong("expired", 0);
            json.put("pushchannel", StatisticsProtocol.PUSH_CHANNEL_MZ);
            if (expired != 0 && expired <= TimeUtils.currentTimeMillis(context)) {
                state = StatisticsProtocol.STATE_MSG_EXPIRED;
            } else if (PushNotificationHelper.intance(context).containsMsgId(msgId)) {
                state = StatisticsProtocol.STATE_MSG_DUPLICATED;
            } else {
                // showPushNotification records the id, so a second delivery of the same pushmsgid
                // takes the duplicate branch.
                PushNotificationHelper.intance(context).showPushNotification(json);
                state = StatisticsProtocol.STATE_MSG_SHOWED;
            }
        } catch (Exception e) {
            // A missing pushmsgid or unreadable JSON ends up here.
            state = StatisticsProtocol.STATE_MSG_UNKNOWNERROR;
            Log.e(TAG, e.toString());
        }
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", json.optString("groupid", ""));
            params.put("pushmsgid", json.optString("pushmsgid", ""));
            params.put("type", StatisticsProtocol.PUSH_CHANNEL_MZ);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        StatisticsHelper.instance(context).report(StatisticsProtocol.buildStatsLog(context, state, params));
    }
}
