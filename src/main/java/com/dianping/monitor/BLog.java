/*
 * Routes messages: d prints to logcat at info level only while BaseMonitorService.DEBUG is set,
 * and the other two write to Logan's CAT_LOG and INNER_LOG channels.
 */
package com.dianping.monitor;

import android.util.Log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.networklog.Logan;

public class BLog {
    private static final String TAG = "BaseMonitorService";
    public static void d(String msg) {
        if (BaseMonitorService.DEBUG) Log.i(TAG, msg);
    }
    public static void cat_log(String msg) {
    	Logan.w(msg, Logan.CAT_LOG);
    }
    public static void inner_log(String msg) {
    	Logan.w(msg, Logan.INNER_LOG);
    }
}
