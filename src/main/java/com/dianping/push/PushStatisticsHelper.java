package com.dianping.push;

import android.content.Context;
import android.util.Log;

import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

/**
 * Statistics of the in-app push banners: the message's JSON for the banner, with the shown report,
 * and the opened log.
 */
public class PushStatisticsHelper {

    private static final String TAG = "PushStatisticsHelper";

    /**
     * The message as JSON, or an empty object when it is not JSON. With reportShown the push
     * client reports the message as shown in the app.
     */
    public static JSONObject parsePushConfig(Context context, String pushMsg, boolean reportShown) {
        JSONObject json;
        try {
            json = new JSONObject(pushMsg);
        } catch (Exception e) {
            Log.e(TAG, "push message is not JSON: " + pushMsg);
            return new JSONObject();
        }
        if (reportShown) {
            Push.notifyMsgShowed(context, pushMsg);
        }
        return json;
    }

    public static void pushMessageOpened(String pushMsgId) {
        Log.i(TAG, "push message opened: " + pushMsgId);
    }
}
