package com.dianping.share.thirdparty.wxapi;

import android.content.Context;

/**
 * The app's WeChat id and its registration with WeChat. No WeChat SDK is in the build, so
 * registering only records whether WeChat is installed.
 */
public class WXHelper {

    public static String APP_ID;

    static boolean registered;

    /**
     * Registers APP_ID when WeChat (com.tencent.mm) is installed.
     */
    public static void registerApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            registered = APP_ID != null;
        } catch (Exception e) {
            registered = false;
        }
    }

}
