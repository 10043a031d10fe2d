/*
 * Static holder that get() reads to find the active launch config. It prefers a
 * business-registered config and otherwise returns a default built once when the class loads.
 */
package com.meituan.android.yoda.config.launch;

import android.support.annotation.Nullable;

import com.meituan.android.yoda.YodaLaunchConfig;

public class LaunchConfigEntrance {

    private LaunchConfigEntrance() {

    }

    private static ILaunchConfig mBusinessLauncherConfig;

    private static ILaunchConfig mDefaultConfig = YodaLaunchConfig.newInstance();

    public static ILaunchConfig get() {
        return mBusinessLauncherConfig != null ? mBusinessLauncherConfig : mDefaultConfig;
    }

    /**
     * 业务方注册Config
     */
    public static void register(@Nullable ILaunchConfig config) {
        // destroy old config
        LaunchConfigEntrance.unregister();

        // config may be null
        mBusinessLauncherConfig = config;
    }

    /**
     * unregister config cached by business
     */
    public static void unregister() {
        mBusinessLauncherConfig = null;
    }
}
