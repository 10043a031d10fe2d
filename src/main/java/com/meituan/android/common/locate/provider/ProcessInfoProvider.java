/*
 * Finds the name of the current process once and answers whether it is the app's main process.
 * getInstance builds the single instance with double-checked locking over a volatile field, so the
 * context passed on later calls is not used. The constructor finds the name by matching this
 * process's pid against the list of running app processes.
 */
package com.meituan.android.common.locate.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.Iterator;
import java.util.List;

public class ProcessInfoProvider {

    private static volatile ProcessInfoProvider sInstance = null;

    private boolean isInMainProcess;
    private String processName;
    private String processDirName;

    public static ProcessInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ProcessInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new ProcessInfoProvider(context);
                }
            }
        }
        return sInstance;
    }

    private ProcessInfoProvider(Context context) {
        processName = getProcessName(context);
        // A failed lookup becomes "", which does not equal a non-empty package name, so
        // isInMainProcess is false.
        if (processName == null) {
            processName = "";
        }
        // Removes colons so the name can be used for directories; for example, "com.example:push"
        // becomes "com.examplepush".
        processDirName = processName.replace(":", "");
        // The main process is named after the package; secondary processes carry a ":suffix" and
        // fail this check.
        isInMainProcess = TextUtils.equals(context.getPackageName(), processName);
    }

    public boolean isInMainProcess() {
        return isInMainProcess;
    }

    public String getProcessName() {
        return processName;
    }

    public String getDirSafeProcessName() {
        return processDirName;
    }

    private static String getProcessName(Context context) {
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> i = processInfos.iterator();
                while (i.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = i.next();
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a null ActivityManager, is logged and leaves the result null.
            LogUtils.log(ProcessInfoProvider.class, e);
        }
        return processName;
    }
}
