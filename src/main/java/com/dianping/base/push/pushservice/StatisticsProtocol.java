/*
 * Defines integer codes for push channels and for message and service states. buildStatsLog wraps
 * a state, the current time and caller parameters in a JSON object string, which is the kind of
 * string StatisticsHelper parses back into a JSON object. State codes are grouped by hundreds: 1xx
 * for message receipt, 2xx for clicks, 3xx for start, 4xx for wake results and 5xx for connection
 * failure.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.base.push.pushservice.util.TimeUtils;

import org.json.JSONObject;

public class StatisticsProtocol {
    private static final String TAG = StatisticsProtocol.class.getSimpleName();

    /**
     * Channel identifiers; the values skip 3 and 7.
     */
    public static final int PUSH_CHANNEL_DP = 1;
    public static final int PUSH_CHANNEL_MI = 2;
    public static final int PUSH_CHANNEL_HW = 4;
    public static final int PUSH_CHANNEL_GT = 5;
    public static final int PUSH_CHANNEL_MZ = 6;
    public static final int PUSH_CHANNEL_OPPO = 8;
    public static final int PUSH_CHANNEL_VIVO = 9;

    /**
     * 消息被展示
     */
    public static final int STATE_MSG_SHOWED = 101;


    /**
     * 消息未知错误
     */
    public static final int STATE_MSG_UNKNOWNERROR = 100;

    /**
     * 重复消息
     */
    public static final int STATE_MSG_DUPLICATED = 102;

    /**
     * 过期消息
     */
    public static final int STATE_MSG_EXPIRED = 103;

    /**
     * 非法消息
     */
    public static final int STATE_MSG_ILLEGAL = 104;

    /**
     * app内弹屏消息
     */
    public static final int STATE_MSG_APP_SHOWED = 105;

    /**
     * 连接失败
     */
    public static final int STATE_CONNECTION_FAILED = 500;

    /**
     * PUSH启动
     */
    public static final int STATE_PUSH_STARTED = 301;

    /**
     * 消息被点击
     */
    public static final int STATE_MSG_CLICKED = 201;

    /**
     * 唤醒好友成功
     */
    public static final int STATE_WAKE_FRIENDS_SUCCESS = 401;

    /**
     * 唤醒好友失败
     */
    public static final int STATE_WAKE_FRIENDS_FAIL = 402;
    /**
     * 唤醒好友异常
     */
    public static final int STATE_WAKE_FRIENDS_ERROR = 403;

    /**
     * Produces, e.g., {"state":101,"time":…,"params":{…}}. Because JSONObject.put with a null
     * value removes the key, a null paramsObj leaves "params" out.
     */
    public static synchronized String buildStatsLog(Context context, int state, JSONObject paramsObj) {
        try {
            JSONObject logObject = new JSONObject();
            logObject.put("state", state);
            logObject.put("time", TimeUtils.currentTimeMillis(context));
            logObject.put("params", paramsObj);

            return logObject.toString();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // On failure the empty string comes back, and StatisticsHelper.report drops it because of
        // its isEmpty check.
        return "";
    }
}
