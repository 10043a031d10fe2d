// Stand-in for the maker's keep-alive daemon SDK: there is no daemon process, so stopping it only clears its flag.
package com.sankuai.android.mtdaemon;

import android.content.Context;

public class Daemon {
    private static volatile boolean sRunning;

    public static void startDaemon(Context context) {
        sRunning = true;
    }

    public static void stopDaemon(Context context) {
        sRunning = false;
    }

    public static boolean isRunning() {
        return sRunning;
    }
}
