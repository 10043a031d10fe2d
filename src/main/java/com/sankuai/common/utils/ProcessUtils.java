/*
 * Finds and caches the name of the running process and answers whether it is a given process or
 * the app's main process. getCurrentProcessName tries, in order, ActivityThread via reflection
 * (main thread only), the ActivityManager list of running processes (only when a Context is given)
 * and /proc/<pid>/cmdline, and stores the first non-empty result in currentProcessName. isProcess
 * and isMainProcess both read that shared cache, filling it first when it is empty; isMainProcess
 * also keeps its own tri-state answer in the isMainProcess field.
 */
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {
    /**
     * Cached process name; it stays empty when every lookup failed, so the next call tries again.
     */
    private static String currentProcessName;
    /**
     * Tri-state cache: -1 not yet known, 1 main process, 0 another process.
     */
    private static int isMainProcess;

    static {
        ProcessUtils.isMainProcess = -1;
    }

    public ProcessUtils() {
        super();
    }

    public static String getCurrentProcessName() {
        return ProcessUtils.getCurrentProcessName(null);
    }

    public static String getCurrentProcessName(final Context context) {
        // Lookups run only while the cache is empty; once a name is found, every later call
        // returns it whatever context is passed.
        if(TextUtils.isEmpty(ProcessUtils.currentProcessName)) {
            ProcessUtils.currentProcessName = ProcessUtils.getCurrentProcessNameByReflect();
            // With a context, a reflection hit returns at once and a miss falls to the pid lookup
            // before the file fallback; without a context the pid step is skipped.
            if(context != null) {
                if(!TextUtils.isEmpty(ProcessUtils.currentProcessName)) {
                    return ProcessUtils.currentProcessName;
                }

                ProcessUtils.currentProcessName = ProcessUtils.getCurrentProcessNameByPid(context);
            }

            if(TextUtils.isEmpty(ProcessUtils.currentProcessName)) {
                ProcessUtils.currentProcessName = ProcessUtils.getCurrentProcessNameByFile();
                return ProcessUtils.currentProcessName;
            }

            return ProcessUtils.currentProcessName;
        }

        return ProcessUtils.currentProcessName;
    }

    public static boolean isProcess(final Context context, final String processName) {
        if(TextUtils.isEmpty(ProcessUtils.currentProcessName)) {
            ProcessUtils.currentProcessName = ProcessUtils.getCurrentProcessName(context);
        }

        // A name starting with ':' is matched as a case-insensitive suffix, so ':push' matches
        // 'com.example:push'; any other name must equal the whole process name ignoring case.
        // processName is only dereferenced once a current name is known.
        return !TextUtils.isEmpty(ProcessUtils.currentProcessName) && (!processName.startsWith(":") ? ProcessUtils.currentProcessName
                .equalsIgnoreCase(processName)
                : ProcessUtils.currentProcessName.toLowerCase().endsWith(processName.toLowerCase()));
    }

    public static boolean isMainProcess(final Context context) {
        boolean ret = true;
        // An answer cached by an earlier call wins; the context is not consulted again.
        if(ProcessUtils.isMainProcess != -1) {
            ret = true;
            if(ProcessUtils.isMainProcess != 1) {
                ret = false;
            }

            return ret;
        }

        if(TextUtils.isEmpty(ProcessUtils.currentProcessName)) {
            ProcessUtils.currentProcessName = ProcessUtils.getCurrentProcessName(context);
        }

        String packageName = null;
        if(context != null) {
            packageName = context.getPackageName();
        }

        // The answer is cached only when both names are known; with a null context or no process
        // name this returns true and leaves the cache at -1, so a later call retries.
        if(ProcessUtils.currentProcessName != null && packageName != null) {
            ret = ProcessUtils.currentProcessName.equalsIgnoreCase(packageName);
            ProcessUtils.isMainProcess = ret ? 1 : 0;
        }

        return ret;

    }

    public static void killSelf() {
        Process.killProcess(Process.myPid());
    }

    private static String getCurrentProcessNameByReflect() {
        String processName = null;
        // ActivityThread is queried only on the main thread; on any other thread this returns null
        // and the caller falls through to the other lookups.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
                currentActivityThreadMethod.setAccessible(true);
                Object currentActivityThread = currentActivityThreadMethod.invoke(null);
                Method getProcessNameMethod = activityThreadClass.getDeclaredMethod("getProcessName");
                getProcessNameMethod.setAccessible(true);
                processName = (String)getProcessNameMethod.invoke(currentActivityThread);
            }
            catch(Throwable e) {
                // Any reflection failure yields null instead of an exception.
                e.printStackTrace();
                return processName;
            }
        }

        return processName;
    }


    private static String getCurrentProcessNameByPid(final Context context) {
        String processName = null;
        try{
            int pid = Process.myPid();

            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : infos) {
                    // Takes the entry whose pid is this process; the result is null if the list is
                    // null or has no such entry.
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }

            return processName;
        }catch(Throwable e){
            e.printStackTrace();
        }

        return processName;
    }

    // Reads the process name from /proc/<pid>/cmdline.
    private static String getCurrentProcessNameByFile() {
        BufferedReader reader = null;
        String processName = "";
        try {
            try {
                int pid = Process.myPid();
                java.io.File file = new java.io.File("/proc/" + pid + "/cmdline");
                reader = new BufferedReader(new java.io.FileReader(file));
                // Keeps only letters, digits and '._+:-', which strips the NUL bytes cmdline uses
                // after each argument; an empty file makes readLine return null, the call throws,
                // and null is returned.
                processName = reader.readLine().replaceAll("[^0-9a-zA-Z._+:-]+", "").replace("\n", "");
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
            return processName;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
