/*
 * Java front for the native engine library. Every public wrapper first checks a static flag that
 * only setNativeSoLoadedState changes; while it is false they return false, -1 or nothing instead
 * of calling native code. Once it is true, calls go straight to the matching native method, and
 * only getVersion catches errors thrown from there.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

public class NativeStub {
    private static boolean IsNativeSoLoadedOK = false;

    /**
     * All members are static; the package-private constructor keeps code outside the package from
     * creating instances.
     */
    NativeStub() {

    }

    static void setNativeSoLoadedState(boolean state) {
        IsNativeSoLoadedOK = state;
    }

    public static boolean initEngine(double timeStammp,
                                     double traceRate,
                                     int[] sensorTypelist,
                                     double[] sensorSamplinglists) {

        if (!IsNativeSoLoadedOK) {
            return false;
        }

        // The general native setup runs before each engine initialization, so calling initEngine
        // again repeats it.
        nativeInitNative();
        return nativeInitialEngine(timeStammp,
                traceRate,
                sensorTypelist,
                sensorSamplinglists);
    }

    public static boolean resetEngine(double timeStammp) {

        if (!IsNativeSoLoadedOK) {
            return false;
        }

        return nativeResetEngine(timeStammp);
    }

    public static boolean setStartLocation(double timeStamp, InertialLocation location) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }

        return nativeSetLocation(timeStamp, location);
    }

    public static boolean sendInertialData(double[] timestampList,
                                           int[] typeList,
                                           Object[] valuesList,
                                           int num) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }

        return nativeSendInertialData(timestampList,
                typeList,
                valuesList,
                num);
    }

    public static boolean getLocation(InertialLocation location) {
        if (!IsNativeSoLoadedOK) {
            return false;
        }

        // The native call writes its result into the given object; the boolean only reports
        // success.
        return nativeGetLocation(location);
    }

    public static int getVersion() {
        if (IsNativeSoLoadedOK) {
            // Any Throwable from the native call, such as a missing native method, ends in the
            // same -1 as an unloaded library.
            try {
                return nativeGetVersion();
            } catch (Throwable throwable) {
                // version unknown, fall through to -1
            }
        }
        return -1;
    }

    /**
     * Does nothing when the library is not marked as loaded.
     */
    public static void destroy() {
        if (IsNativeSoLoadedOK) {
            nativeDestroy();
        }
    }

    private static native boolean nativeInitialEngine(double timeStammp,
                                                      double traceRate,
                                                      int[] sensorTypelist,
                                                      double[] sensorSamplinglists);

    private static native boolean nativeResetEngine(double timeStammp);

    private static native boolean nativeSetLocation(double timeStamp, InertialLocation inerloc);

    private static native boolean nativeSendInertialData(double[] timestampList,
                                                         int[] typeList,
                                                         Object[] valuesList,
                                                         int num);

    private static native void nativeDestroy();

    private static native void nativeInitNative();

    private static native boolean nativeGetLocation(InertialLocation inerloc);

    private static native int nativeGetVersion();
}
