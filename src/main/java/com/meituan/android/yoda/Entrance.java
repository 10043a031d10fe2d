/*
 * Sets up and tears down the process-wide state of the verification library. initContext runs its
 * setup once, guarded by an atomic flag, and keeps the application context. The register methods
 * hand launch and UI configs to their entrance classes. recycle unregisters both and clears the
 * shared state held by the fragment manager, statistics, recorder, global data and country code
 * model.
 */
package com.meituan.android.yoda;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.config.launch.ILaunchConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.IBusinessUIConfig;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.CountryCodeModel;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

final class Entrance {

    /**
     * Set by the first initContext call and never reset in this class, not even by recycle, so
     * setup does not run again after a recycle.
     */
    private static AtomicBoolean mInitFlag = new AtomicBoolean(false);
    private static Context mApplicationContext = null;

    static void initContext(Context context) {
        if (!mInitFlag.get()) {
            mInitFlag.compareAndSet(false, true);
            Utils.init(context);
            NetworkHelper.instance().init(context);
            // Utils and NetworkHelper receive the context as passed in, but only its application
            // context is stored, so this static field does not keep an Activity alive.
            mApplicationContext = context.getApplicationContext();
        }
    }

    static void registerLaunchConfig(@Nullable ILaunchConfig launchConfig) {
        LaunchConfigEntrance.register(launchConfig);
    }

    private static void unregisterLaunchConfig() {
        LaunchConfigEntrance.unregister();
    }

    static void registerBusinessUIConfig(Context context, @Nullable IBusinessUIConfig config) {
        UIConfigEntrance.registerBusinessUIConfig(context, config);
    }

    private static void unregisterBusinessUIConfig() {
        UIConfigEntrance.unregisterBusinessUIConfig();
    }

    /**
     * Unregisters the UI config before the launch config, then clears each shared holder in turn;
     * the context stored by initContext is left in place.
     */
    static void recycle() {
        unregisterBusinessUIConfig();
        unregisterLaunchConfig();
        FragmentManager.singleInstance().recycle();
        StatisticsModel.clearTask();
        Recorder.unbind();
        Global.removeAll();
        CountryCodeModel.recycle();
    }

}
