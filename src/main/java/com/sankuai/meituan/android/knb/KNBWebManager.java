/*
 * Static, process-wide configuration for the web container. init sets the context, white set,
 * settings, environment, request field name and alias, and passes the performer on to
 * TitansWebManager. Containers then read these values through static getters. Before init, getters
 * give null, false or 0. The wrap-URL listener is set separately from init.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.listener.NeedWrapUrlListener;

/**
 * Set-up of the KNB web container: the app's settings, white list, environment values and the
 * performer that serves the standard bridge methods.
 */
public class KNBWebManager {

    /**
     * Supplied by the app; read only through isDebug() and getWebTimeout().
     */
    public interface ISetting {
        boolean isDebug();

        /**
         * Page load timeout in milliseconds.
         */
        int getWebTimeout();
    }

    /**
     * Values of the app that pages may read.
     */
    public interface IEnvironment {
        String getUserToken();

        String getCityId();

        String getCityName();

        String getLocateCityId();

        String getLocateCityName();

        String getLat();

        String getLng();

        String getUserId();

        String getUUID();

        String getFingerprint();

        String getDeviceId();

        String getWebviewUri();

        String getPerfToken();

        String getKNBAppId();
    }

    /**
     * Decides which pages may use the bridge.
     */
    public interface IWhiteSet {
        boolean isInWhiteList(String url);
    }

    /**
     * Holds the application context rather than the passed one, so the static field does not keep
     * an activity alive.
     */
    private static Context sContext;
    private static IWhiteSet sWhiteSet;
    private static ISetting sSetting;
    private static IEnvironment sEnvironment;
    private static String sRequestFieldName;
    private static int sAlias;
    private static NeedWrapUrlListener sNeedWrapUrlListener;

    /**
     * Each call replaces every value it takes, including with null. It does not touch the wrap-URL
     * listener.
     */
    public static void init(Context context, IWhiteSet whiteSet, ISetting setting, AbstractJSBPerformer performer,
                            String requestFieldName, int alias, IEnvironment environment) {
        sContext = context == null ? null : context.getApplicationContext();
        sWhiteSet = whiteSet;
        sSetting = setting;
        sEnvironment = environment;
        sRequestFieldName = requestFieldName;
        sAlias = alias;
        TitansWebManager.setJSBPerformer(performer);
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        // False while no setting object is installed.
        return sSetting != null && sSetting.isDebug();
    }

    public static int getWebTimeout() {
        // Gives 0 while no setting object is installed.
        return sSetting == null ? 0 : sSetting.getWebTimeout();
    }

    public static IEnvironment getEnvironment() {
        return sEnvironment;
    }

    public static IWhiteSet getWhiteSet() {
        return sWhiteSet;
    }

    public static boolean isInWhiteList(String url) {
        // With no white set installed, every URL counts as outside the list.
        return sWhiteSet != null && sWhiteSet.isInWhiteList(url);
    }

    public static String getRequestFieldName() {
        return sRequestFieldName;
    }

    public static int getAlias() {
        return sAlias;
    }

    /**
     * Independent of init; the last listener set wins.
     */
    public static void setNeedWrapUrlListener(NeedWrapUrlListener listener) {
        sNeedWrapUrlListener = listener;
    }

    public static NeedWrapUrlListener getNeedWrapUrlListener() {
        return sNeedWrapUrlListener;
    }
}
