/*
 * Checks whether the current process is ranked background by finding its name in ActivityManager's
 * list of running processes.
 */
package com.sankuai.meituan.android.knb.util;

import android.app.ActivityManager;
import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;

import java.util.List;

public final class ProcessUtil {

    /**
     * 判断进程是否在后台
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        // Any Throwable, such as a null process list, is swallowed and the result is false.
        try {
            final String pName = ProcessUtils.getCurrentProcessName();
            final ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : apps) {
                if (app.processName.equals(pName)) {
                    // Only an exact IMPORTANCE_BACKGROUND match counts; every other importance
                    // gives false.
                    isBackground = app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                    return isBackground;
                }
            }
        } catch (Throwable t) {
        }
        // Also reached when no running process matches the current name.
        return false;
    }
}
