// Verification SDK's plugin registry (outside code, written from its callers): environment, base URL and fingerprint hooks.
package com.meituan.android.yoda.plugins;

import android.text.TextUtils;

/**
 * Holds the hooks the verification screens read. The base URL follows the environment hook
 * unless one is set with setURL (for example the local server the app is pointed at).
 */
public final class YodaPlugins {

    /**
     * Told when the environment changes, so the network helper can rebuild itself.
     */
    public interface NetEnvChangeListener {
        void onNetEnvChanged();
    }

    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private static final String URL_PROD = "https://verify.example/";
    private static final String URL_STAGING = "http://verify.inf.ppe.example/";
    private static final String URL_DEV = "http://verify.inf.dev.example/";
    private static final String URL_TEST = "http://verify.inf.test.example/";

    private volatile NetEnvHook netEnvHook;
    private volatile FingerPrintHook fingerPrintHook;
    private volatile NetEnvChangeListener netEnvChangeListener;
    private volatile String url;

    private YodaPlugins() {
    }

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerNetEnvHook(NetEnvHook hook) {
        netEnvHook = hook;
        if (netEnvChangeListener != null) {
            netEnvChangeListener.onNetEnvChanged();
        }
    }

    /**
     * Without a registered hook the environment is prod (1).
     */
    public NetEnvHook getNetEnvHook() {
        NetEnvHook hook = netEnvHook;
        return hook != null ? hook : () -> 1;
    }

    public void registerFingerPrintHook(FingerPrintHook hook) {
        fingerPrintHook = hook;
    }

    /**
     * Without a registered hook the fingerprint is empty.
     */
    public FingerPrintHook getFingerPrintHook() {
        FingerPrintHook hook = fingerPrintHook;
        return hook != null ? hook : () -> "";
    }

    public void registerNetEnvChangeListener(NetEnvChangeListener listener) {
        netEnvChangeListener = listener;
    }

    /**
     * Points every verification request at this base URL (ending in "/"), whatever the
     * environment; null goes back to the environment's URL.
     */
    public void setURL(String baseUrl) {
        url = baseUrl;
        if (netEnvChangeListener != null) {
            netEnvChangeListener.onNetEnvChanged();
        }
    }

    /**
     * The base URL of the verification API, ending in "/".
     */
    public String getURL() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        switch (getNetEnvHook().getNetEnv()) {
            case 2:
                return URL_STAGING;
            case 3:
                return URL_DEV;
            case 4:
                return URL_TEST;
            default:
                return URL_PROD;
        }
    }
}
