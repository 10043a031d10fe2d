package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * Keeps the token each vendor push channel gives this device, under the channel's key in the push
 * preferences (Huawei "hwPushToken", vivo "vivoPushId" and so on), where the receivers compare a
 * new token with the kept one.
 */
public class ThirdPartyTokenManager {

    private static final String TAG = ThirdPartyTokenManager.class.getSimpleName();

    private static ThirdPartyTokenManager instance;

    private final Context context;

    private ThirdPartyTokenManager(Context context) {
        this.context = context;
    }

    public static synchronized ThirdPartyTokenManager instance(Context context) {
        if (instance == null) {
            instance = new ThirdPartyTokenManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param channel one of StatisticsProtocol's PUSH_CHANNEL_* values
     */
    public void bindToken(int channel, String token) {
        String key = tokenKey(channel);
        if (key == null) {
            Log.e(TAG, "unknown push channel " + channel);
            return;
        }
        ProcessSafePreferences.getDefault(context).setString(key, token);
        Log.i(TAG, "token of channel " + channel + " kept");
    }

    static String tokenKey(int channel) {
        switch (channel) {
            case StatisticsProtocol.PUSH_CHANNEL_MI:
                return "miPushToken";
            case StatisticsProtocol.PUSH_CHANNEL_HW:
                return "hwPushToken";
            case StatisticsProtocol.PUSH_CHANNEL_MZ:
                return "mzPushId";
            case StatisticsProtocol.PUSH_CHANNEL_OPPO:
                return "oppoPushId";
            case StatisticsProtocol.PUSH_CHANNEL_VIVO:
                return "vivoPushId";
            default:
                return null;
        }
    }
}
