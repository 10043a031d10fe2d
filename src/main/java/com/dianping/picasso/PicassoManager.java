package com.dianping.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;

/**
 * Picasso set-up: the view types' wrappers, the app environment and the debug switches.
 */
public class PicassoManager {

    private static boolean sDebuggable;
    private static boolean sDebugMode;

    /** Registers the wrapper that draws models of viewType; a later one replaces an earlier one. */
    public static void addCreator(int viewType, BaseViewWrapper wrapper) {
        PicassoViewMap.addCreator(viewType, wrapper);
    }

    /** Sets the app id (numeric) and whether debug tools may be used. */
    public static void setPicassoEnvironment(Context context, String appId, boolean debuggable) {
        PicassoEnvironment environment = PicassoEnvironment.getPicassoEnvironment(context);
        if (!TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId)) {
            environment.appID = Integer.parseInt(appId);
        }
        sDebuggable = debuggable;
        ParsingJSHelper.sContext = PicassoEnvironment.globalContext;
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    /** True while a debug server drives the scripts. */
    public static boolean isDebugMode() {
        return sDebugMode;
    }

    /** Connects to the debug server at domain (host:port) for live scripts; only when debuggable. */
    public static void startDebugServiceDomain(String domain) {
        if (!sDebuggable || TextUtils.isEmpty(domain)) {
            return;
        }
        sDebugMode = true;
        LiveLoadOldClient.instance().setToken(domain);
        LiveLoadOldClient.instance().start();
    }
}
