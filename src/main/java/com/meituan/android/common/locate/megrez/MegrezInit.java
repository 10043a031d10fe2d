/*
 * Starts the sensor module once per process. onSdkStart registers a MegrezLogManager with the
 * dispatcher, sets its PID, calls MegrezNativeLibManager.deleteSoIfMarked, runs ensureInit, then
 * broadcasts the SDK start. ensureInit checks config and hardware, updates and loads the native
 * library, initialises SensorAPI on the FakeMainThread looper, and records the library version and
 * a message listener. All state is static, and the synchronized methods serialise init against
 * isReady.
 */
package com.meituan.android.common.locate.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.megrez.library.LogInfoProvider;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * 初始化Sensor模块
 */
public class MegrezInit {

    public static final String TAG = "MegrezInit ";
    /**
     * Set only after every init step succeeds; once true, ensureInit returns false at once without
     * repeating any step.
     */
    private static boolean MegrezInitOk = false;
    /**
     * Cleared for good when SensorAPI reports unsupported hardware, after which every ensureInit
     * call fails fast.
     */
    private static boolean isHardwareSupport = true;
    private static String sSoVersion = "";
    /**
     * Hands each native log message to FakeMainThread's post, so the dispatcher's listeners are
     * not called on the reporting thread.
     */
    private static LogInfoProvider.Listener megrezLogListener = new LogInfoProvider.Listener() {
        @Override
        public void onNewInfoGot(final String s) {
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    MegrezEventDispatcher.getInstance().onReceiveMegrezMsg(s);
                }
            });
        }

    };

    //megrez 日志处理
    public static synchronized void onSdkStart(Context context, int pid) {
        // Each call adds one more MegrezLogManager instance to the dispatcher.
        MegrezEventDispatcher.getInstance().addListener(new MegrezLogManager());
        MegrezLogManager.PID = pid;
        MegrezNativeLibManager.deleteSoIfMarked(context);
        ensureInit(context);
        // Listeners hear the SDK start whether or not init succeeded.
        MegrezEventDispatcher.getInstance().onSDKStart();
    }

    /**
     * Returns true only on the call that completes init; later calls return false even though the
     * module is ready, so isReady is the way to query state. SensorAPI.init is reached only after
     * the library has loaded and the ready state has been set.
     */
    public static synchronized boolean ensureInit(Context context) {
        if (MegrezInitOk) {
            LogUtils.d("MegrezInit has inited,won't do again");
            return false;
        } else if (!isConfigEnableMegrez(context)) {
            LogUtils.d("MegrezInit config not enable the megrez module,won't init");
            return false;
        } else if (!isHardwareSupport) {
            LogUtils.d("MegrezInit sensor not support,init failed");
            return false;
        }
        MegrezNativeLibManager.updateNativeLib(context);
        try {
            boolean isok = MegrezNativeLibManager.loadNativeLibrary(context);
            LogUtils.d("MegrezInit loadNativeLibrary state:" + isok);
            if (!isok) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        SensorAPI.setSoLoadReadyState(true, null);
        try {
            SensorAPI.init(context, FakeMainThread.getInstance().getLooper());
        } catch (SensorAPI.UnsupportedHardwareException e) {
            isHardwareSupport = false;
            // Listeners are told the SDK stopped, with condition SensorUnComplete.
            MegrezEventDispatcher.getInstance().onSDKStop(MegrezLogManager.SensorUnComplete);
            return false;
        } catch (SensorAPI.SoNotReadyException e) {
            return false;
        } catch (Throwable e) {
            return false;
        }

        refreshSoVersion(SensorAPI.Debug.getMegrezSoVersion());
        registerSensorSDKMsgListener();
        MegrezInitOk = true;
        return true;
    }

    public static synchronized boolean isReady() {
        return MegrezInitOk && SensorAPI.isReady();
    }

    public static String getSoVersion() {
        return sSoVersion;
    }

    private static boolean isConfigEnableMegrez(Context context) {
        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(context);
        // Outside the main process, both enable_subprocess_megrez and enable_megrez_1 must be
        // true; in the main process, only enable_megrez_1 counts. Both default to false.
        if (!ProcessInfoProvider.getInstance(context).isInMainProcess()) {
            boolean isSubprocessEnable = sharedPreferences.getBoolean(
                    "enable_subprocess_megrez", false);
            if (!isSubprocessEnable) {
                return false;
            }
        }
        boolean isMegrezGloableEnable = sharedPreferences
                .getBoolean("enable_megrez_1", false);
        LogUtils.d("is megrez enable by config:" + isMegrezGloableEnable);
        return isMegrezGloableEnable;
    }


    /**
     * -1 becomes an empty string, so MegrezLogModel.buildVersion adds no suffix.
     */
    private static void refreshSoVersion(int s) {
        if (s == -1) {
            sSoVersion = "";
        } else {
            sSoVersion = String.valueOf(s);
        }
        LogUtils.d("MegrezInit so ver:" + sSoVersion);
    }

    /**
     * 注册SensorSdk输出的记录，包括传感器版本等信息
     */
    private static void registerSensorSDKMsgListener() {
        SensorAPI.Debug.addMegrezLogListener(megrezLogListener);
    }
}
