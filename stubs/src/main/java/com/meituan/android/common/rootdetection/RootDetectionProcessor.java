// Stand-in for the MTGuard root detector: looks for an su binary.
package com.meituan.android.common.rootdetection;

import java.io.File;

public class RootDetectionProcessor {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
    private static volatile boolean sRooted;

    public static void startDetection() {
        boolean rooted = false;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
        }
        sRooted = rooted;
    }

    public static boolean isRooted() {
        return sRooted;
    }
}
