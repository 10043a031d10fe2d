// Stand-in for the MTGuard emulator detector: judges from build properties.
package com.meituan.android.common.emulatordetection;

import android.os.Build;

public class EmulatorDetectionProcessor {
    private static volatile boolean sEmulator;

    public static void startDetection() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        sEmulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || String.valueOf(Build.MODEL).contains("Emulator") || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
    }

    public static boolean isEmulator() {
        return sEmulator;
    }
}
