// Stand-in for the vendor statistics SDK's (judas) log: writes to logcat under "judas".
package com.dianping.judas.util;

import android.util.Log;

public class L {

    private static final String TAG = "judas";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
