package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.gps.GpsDetectorProvider;
import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSModelApply;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.android.common.locate.megrez.library.request.RequestManager;
import com.meituan.android.common.locate.megrez.library.sensor.Barometers;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.sensor.SensorConfigProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

/**
 * Inertial sensor core engine API<br>
 * <p>
 * Single instance<br>
 * Must call <b>{@link SensorAPI#init(Context, Looper)} </b> first<br>
 * then call <b>{@link SensorAPI#getInstance()}</b> to get interface<br>
 * <p>
 * Call <b>{@link SensorAPI#requestUpdate(RequestConfig, RequestListener)}</b> to start or switch request mode<br>
 * Call <b>{@link SensorAPI#removeUpdate(RequestListener)}</b> to remove request mode<br>
 * {@link RequestConfig#isAutoMode()} is true   --> <b>auto</b> mode<br>
 * {@link RequestConfig#isAutoMode()} is false  --> <b>force</b> mode<br>
 */
public class SensorAPI {
    public final static int LAUNCH_MODE_AUTO = 1;
    public final static int LAUNCH_MODE_FORCE = 2;

    private static SensorAPI sInstance = null;
    /**
     * Becomes true only after native engine init succeeds, so any failed init leaves it false and
     * a later call runs the whole sequence again.
     */
    private static boolean isInited = false;
    private static boolean isSoLoadedOK = false;
    private static String SoLoadFailedMsg;

    private RequestManager requestManager = new RequestManager();

    /**
     * @throws UnsupportedHardwareException if not support hardware
     * @throws SoNotReadyException          if not set Megrez SoLoadReady, or the native engine could not be initialized
     */
    public static synchronized boolean init(Context context, Looper looper) throws UnsupportedHardwareException, SoNotReadyException {
        // Hardware is checked before the library state, so a device without the core sensor always
        // gets UnsupportedHardwareException, even when the library is missing. Engine stays
        // created after the first attempt regardless of the outcome.
        if (isInited == false) {
            Engine.ensureInit(context, looper);
            Engine coreEngineInstance = Engine.getInstance();
            if (!coreEngineInstance.isCoreSensorAvailable()) {
                throw new UnsupportedHardwareException();
            }

            // setSoLoadReadyState must be called before init. Any error message given there
            // becomes the exception text.
            if (!isSoLoadedOK) {
                if (!TextUtils.isEmpty(SoLoadFailedMsg)) {
                    throw new SoNotReadyException(SoLoadFailedMsg);
                }
                throw new SoNotReadyException("you should call method setSoHasLoadReady if you has load so dynamically");
            }

            boolean initNativeEngine;
            // Throwable is caught so that a link error from a partly loaded library is reported as
            // SoNotReadyException.
            try {
                initNativeEngine = coreEngineInstance.initNativeEngine();
            } catch (Throwable throwable) {
                throw new SoNotReadyException("ensureInit so not complete");
            }
            // A false result from native init returns false without setting isInited, so
            // getInstance still returns null.
            if (!initNativeEngine) {
                return false;
            }

            GpsDetectorProvider.ensureInit(context, looper);
            sInstance = new SensorAPI();
            isInited = true;
        }

        return true;
    }

    public static boolean isReady() {
        return isInited && sInstance != null;
    }

    /**
     * @param isReady indicate so is ready state
     * @param errmsg  if isReady is true, set null
     */
    public static void setSoLoadReadyState(boolean isReady, String errmsg) {
        // Also sets the NativeStub flag, through Engine, that gates every native call. Passing
        // false after init makes later native calls return false.
        isSoLoadedOK = isReady;
        Engine.setNativeSoLoadedState(isReady);
        SoLoadFailedMsg = errmsg;
    }

    /**
     * Null until init has returned true.
     */
    public static SensorAPI getInstance() {
        return sInstance;
    }

    /**
     * @param config   <li>config a force mode with a valid StartLocation<br>
     *                 <li>config a auto mode config
     * @param listener request update listener
     * @return <ol><li><b>true</b>  <br>request added
     * <p><li><b>false</b> <br>
     * 1 config is null <br>
     * 2 listener is null <br>
     * 3 callbackInterval is less than 0 <br>
     * 4 config use force mode, but StartLocation is null or not valid
     */
    public boolean requestUpdate(RequestConfig config, RequestListener listener) {
        if (config == null) {
            MegrezLogUtils.d("exception:config null");
            return false;
        }
        if (listener == null) {
            MegrezLogUtils.d("exception:listener null");
            return false;
        }
        if (!config.checkValid()) {
            //config check log in RequestConfig
            return false;
        }

        // Reached only after the null and validity checks above.
        requestManager.add(config, listener);
        return true;
    }

    /**
     * True only if at least one registered entry for this listener was removed. A null listener
     * returns false.
     */
    public boolean removeUpdate(RequestListener listener) {
        if (listener != null) {
            int wrapperRemoveNum = requestManager.remove(listener);
            return wrapperRemoveNum > 0;
        }
        return false;
    }


    private SensorAPI() {
    }

    @Override
    public String toString() {
        return requestManager.toString();
    }

    public float getAltitude() {
        return Barometers.getAltitude();
    }

    public static class Debug {

        public static void setLogEnable(boolean isEnable) {
            MegrezLogUtils.setLogEnable(isEnable);
        }

        /**
         * Throws NullPointerException if called before init has succeeded.
         */
        public static String getInnerState() {
            return SensorAPI.getInstance().toString();
        }

        public static int getMegrezSoVersion() {
            return NativeStub.getVersion();
        }

        public static void addMegrezLogListener(LogInfoProvider.Listener listener) {
            LogInfoProvider.addListener(listener);
        }

        public static void removeMegrezLogListener(LogInfoProvider.Listener listener) {
            LogInfoProvider.removeListener(listener);
        }

        public static SparseArray<SensorConfig> getSensorConfigs() {
            return SensorConfigProvider.getSensorConfigs();
        }

        public static boolean addMegrezErrorListener(Object object) {
            return ErrorProvider.addListener(object);
        }

        public static void addMegrezErrorListener(ErrorProvider.ErrorHappenListener listener) {
            ErrorProvider.addListener(listener);
        }

        public static void removeMegrezErrorListener(Object object) {
            ErrorProvider.removeListener(object);
        }

        public static void addDebugLogHandler(MegrezLogUtils.LogHandler logHandler) {
            MegrezLogUtils.setLogHandler(logHandler);
        }

        public static void removeDebugLogHandler() {
            MegrezLogUtils.setLogHandler(null);
        }

        public static GNSSModelApply.GNSSModelValue getGNSSModelValue() {
            return GNSSModelApply.getModelValue();
        }
    }

    public static class UnsupportedHardwareException extends Exception {

    }

    public static class SoNotReadyException extends Exception {

        public SoNotReadyException(String message) {
            super(message);
        }
    }
}
