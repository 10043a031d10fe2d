/*
 * Handles callbacks from the push agent library: new tokens, incoming messages and notification
 * events. A new token is compared with the one stored under "hwPushToken" and, when different,
 * bound as channel 4. Each message is decoded as UTF-8 JSON, tagged with pushchannel 4 and
 * classified as expired, duplicate or shown. Pass-through messages are forwarded instead of
 * displayed. Message arrival and notification clicks are both reported through StatisticsProtocol
 * and StatisticsHelper, using the params built in sendStatisticsLog.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushEventReceiver {

    private final static String TAG = HWPushMessageReceiver.class.getSimpleName();
    // 用户自定义文本消息推送
    public static final int NOTIFY_TYPE_PASS_THROUGH = 1;

    /**
     * 华为推送的token回调
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "token is null, return");
            return;
        }

        Log.i(TAG, "token received");
        final String hwToken = getHWPushToken(context);
        // Skips rebinding when the token equals the one stored locally, so binding only happens
        // for a new value.
        if (hwToken.equals(token)) {
            Log.i(TAG, "token == local token");
            return;
        }

        // A missing main push token is recorded through the monitor, when one is set; binding
        // still goes ahead afterwards.
        if (TextUtils.isEmpty(Push.getToken(context))) {
            Log.i(TAG, "dppush token is null");
            if (Push.monitor != null) {
                Push.monitor.pv4(0l, "pushbind", 0, 0, -901, 0, 0, 0, null, null);
            }
        }

        try {
            // Channel 4 identifies this provider's token; a bind failure is only logged.
            ThirdPartyTokenManager.instance(context).bindToken(4, token);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        Log.i(TAG, "push msg received");
        String pushMsg = "";
        int state = 0;
        try {
            // CP可以自己解析消息内容，然后做相应的处理
            pushMsg = new String(msg, "UTF-8");
            Log.i(TAG, "msg = " + pushMsg);
            JSONObject message = new JSONObject(pushMsg);
            // A message without "pushmsgid" throws here and is dropped with no statistic sent.
            String msgid = message.getString("pushmsgid");
            // 消息过期时间，0标识不过期
            long expired = message.optLong("expired", 0);

            // 增加push channal 1 为dp推动消息types=1 为华为消息types＝4
            message.put("pushchannel", 4);
            // An expired value of 0 means the message never expires; otherwise it counts as
            // expired once the value is not after the current time, for example expired 1000 with
            // current time 2000 gives STATE_MSG_EXPIRED.
            if (expired != 0 && expired <= TimeUtils.currentTimeMillis(context)) {
                state = StatisticsProtocol.STATE_MSG_EXPIRED;
            } else {
                // Message ids already recorded count as duplicates and are neither shown nor
                // forwarded again.
                if (PushNotificationHelper.intance(context).containsMsgId(msgid)) {
                    state = StatisticsProtocol.STATE_MSG_DUPLICATED;
                } else {
                    int passthrough = message.optInt("passthrough", 0);
                    // Pass-through messages go to PushProtocol and their id is recorded here;
                    // others go to the notification helper. Both count as shown.
                    if (passthrough == 1) {
                        PushProtocol.sendPassThroughMsg(context, message);
                        PushNotificationHelper.intance(context).setReceivedMsgId(msgid);
                    } else {
                        //显示通知
                        PushNotificationHelper.intance(context).showPushNotification(message);
                    }
                    state = StatisticsProtocol.STATE_MSG_SHOWED;
                }
            }
            // Reached only if parsing succeeded; the pushchannel added above makes the reported
            // type 4.
            sendStatisticsLog(context, state, message);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.i(TAG, "onEvent");
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            Log.i(TAG, "NOTIFICATION_OPENED");
            try {
                // The opened message arrives as a JSON array string in the "pushMsg" extra; only
                // its first element is used.
                JSONArray pushMsgArray = new JSONArray(extras.getString("pushMsg"));
                JSONObject message = (JSONObject) pushMsgArray.get(0);
                //从华为push获取点开的消息，获取跳转url，startactivity
                String url = message.optString("url");
                // Without a url nothing is launched, but the click is still reported.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                sendStatisticsLog(context, StatisticsProtocol.STATE_MSG_CLICKED, message);
            } catch (Exception e) {
                Log.e(TAG, "onNotificationMessageClicked, enter catch");
                e.printStackTrace();
            }
        }
        // The base receiver's handling runs for every event, including after a failure above.
        super.onEvent(context, event, extras);
    }

    /**
     * Missing fields fall back to empty strings and channel 4.
     */
    private void sendStatisticsLog(Context context, int state, JSONObject message) {
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", message.optString("groupid", ""));
            params.put("pushmsgid", message.optString("pushmsgid",""));
            params.put("type", message.optInt("pushchannel",4));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        String log = StatisticsProtocol.buildStatsLog(context, state, params);
        StatisticsHelper.instance(context).report(log);
    }

    /**
     * Reads the stored token, with an empty string as the default when none is saved.
     */
    public String getHWPushToken(Context context) {
        String token = null;
        try {
            token = ProcessSafePreferences.getDefault(context).getString("hwPushToken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
}
