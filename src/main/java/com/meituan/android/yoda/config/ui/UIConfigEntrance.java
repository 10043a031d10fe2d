/*
 * Keeps the UI configuration that the verification screens read in one volatile static field.
 * get() falls back to the SDK default, which is created lazily only once. Registering an app
 * configuration wraps it in a UIConfigTransformer, and unregistering releases that wrapper and
 * returns to the default.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The UI configuration the verification screens read: the app's own (through
 * UIConfigTransformer) once registered, otherwise the SDK default.
 */
public final class UIConfigEntrance {

    private static volatile ISDKUIConfig sConfig;

    private UIConfigEntrance() {
    }

    @NonNull
    public static ISDKUIConfig get() {
        ISDKUIConfig config = sConfig;
        if (config == null) {
            synchronized (UIConfigEntrance.class) {
                // Checked again under the lock, so a configuration another thread registered in
                // the meantime is not overwritten by the default.
                if (sConfig == null) {
                    sConfig = new ISDKUIConfig.DefaultSDKUIConfig();
                }
                config = sConfig;
            }
        }
        return config;
    }

    public static synchronized void registerBusinessUIConfig(Context context, IBusinessUIConfig config) {
        // Registering null acts as a reset to the default.
        if (config == null) {
            sConfig = new ISDKUIConfig.DefaultSDKUIConfig();
        } else {
            sConfig = new UIConfigTransformer(context, config);
        }
    }

    public static synchronized void unregisterBusinessUIConfig() {
        if (sConfig instanceof UIConfigTransformer) {
            ((UIConfigTransformer) sConfig).unregisterBusinessUIConfig();
        }
        sConfig = new ISDKUIConfig.DefaultSDKUIConfig();
    }
}
