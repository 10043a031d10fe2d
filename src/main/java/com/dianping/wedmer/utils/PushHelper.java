package com.dianping.wedmer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.apimodel.RecordpushtokenBin;
import com.dianping.app.DPApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.push.DPPushEnvironment;

/**
 * Push set-up and the push token report: the server keeps the device's push token with the
 * signed-in account (recordpushtoken.bin), so pushes for the shop reach this device.
 */
public class PushHelper {

    private PushHelper() {
    }

    /**
     * Starts the push service of the app, in the environment of AppEnvironments.
     */
    public static void pushInit() {
        Context context = DPApplication.instance();
        Push.init(context, new DPPushEnvironment(context), "");
        Push.setBetaEnv(context, AppEnvironments.isBeta());
        Push.startPushService(context);
    }

    /**
     * The push token the push client received; "" while there is none.
     */
    static String pushToken() {
        String token = Push.getToken(DPApplication.instance());
        return token == null ? "" : token;
    }

    /**
     * Reports the push token for the current account; null reports the token the push service
     * holds. Nothing is sent while there is no token.
     */
    public static void reportPushToken(String token) {
        if (token == null) {
            token = pushToken();
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RecordpushtokenBin bin = new RecordpushtokenBin();
        bin.pushtoken = token;
        // Uncached: after a sign-out or a switch, the report must reach the server again.
        bin.cacheType = CacheType.DISABLED;
        DPApplication.instance().mapiService().exec(bin.getRequest(), new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
            }
        });
    }
}
