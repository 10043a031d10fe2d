package com.dianping.wedmer.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.apimodel.UnbindpushtokenBin;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.epassport.EPassportSDK;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Sign-in and sign-out of the wedding app. The sign-in is the EPassport login page; signing out
 * unbinds the device's push token from the account, clears the account and opens the sign-in.
 */
public class LogoutUtils {

    private LogoutUtils() {
    }

    /**
     * Opens the sign-in as the only page of a new task.
     */
    public static void login(Context context) {
        EPassportSDK.getInstance().setBetaEnv(AppEnvironments.isBeta());
        EPassportSDK.getInstance().login(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                new WedmerLoginCallback());
    }

    /**
     * Clears the signed-in account, then opens the sign-in.
     */
    public static void clearAndToLogin(Context context) {
        DPApplication.instance().accountService().logout();
        login(context);
    }

    /**
     * Signs out on the EPassport server too; the local sign-out follows either way.
     */
    public static void logout(final Context context) {
        unbindPushToken(DPApplication.instance().accountService().edper());
        EPassportSDK.getInstance().logout(context, new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                clearAndToLogin(context);
            }

            @Override
            public void onLogoutFailure(String message) {
                clearAndToLogin(context);
            }
        });
    }

    /**
     * The push token moves from the account left (oldToken) to the current one.
     */
    public static void logoutForSwitchAccount(Context context, String oldToken) {
        unbindPushToken(oldToken);
        PushHelper.reportPushToken(null);
    }

    /**
     * Drops the cached images.
     */
    public static void clearCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
        }
    }

    private static void unbindPushToken(String edper) {
        String pushToken = PushHelper.pushToken();
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(edper)) {
            return;
        }
        UnbindpushtokenBin bin = new UnbindpushtokenBin();
        bin.pushtoken = pushToken;
        bin.edper = edper;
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
