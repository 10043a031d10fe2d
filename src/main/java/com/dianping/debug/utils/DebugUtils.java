/*
 * Switches debug mode by setting both log levels and starting or stopping the debug window
 * service, and isDebug reads the level back.
 */
package com.dianping.debug.utils;

import android.content.Intent;

import com.dianping.base.app.NovaApplication;
import com.dianping.debug.DebugWindowService;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;

public class DebugUtils {

    public static void debugable(boolean enable) {
        if (enable == false) {
            Log.LEVEL = Integer.MAX_VALUE;
            DSLog.LEVEL = Integer.MAX_VALUE;
            NovaApplication.instance().stopService(new Intent(NovaApplication.instance(), DebugWindowService.class));
        } else {
            Log.LEVEL = 2;
            DSLog.LEVEL = 2;
            NovaApplication.instance().startService(new Intent(NovaApplication.instance(), DebugWindowService.class));
        }
    }

    public static boolean isDebug() {
        // Any level below Integer.MAX_VALUE counts as debug, so after debugable(true) sets 2 this
        // returns true.
        return Log.LEVEL < Integer.MAX_VALUE;
    }
}
