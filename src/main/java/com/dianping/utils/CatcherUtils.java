/*
 * Static Android helpers for checking the current process and thread, asking the PackageManager
 * whether an intent has a handling activity, judging background state from running-process
 * importance, and launching activities. The String and Class overloads build an Intent and
 * delegate to the Intent-taking version. For a URI string the Intent uses ACTION_VIEW.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 通用工具方法:
 * <!-- 检查当前进程是否是主进程-->
 * <!-- 检查是否是主线程 -->
 * <!-- 检查应用是否运行后台-->
 * <!-- 检查Intent是否可用-->
 * <!-- 启动Activity-->
 */
public class CatcherUtils {


    /**
     * 检查当前进程是否是主进程.
     *
     * @param context context
     * @return true表示是主进程, 反之false
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            // A null list from getRunningAppProcesses throws in the loop, is caught, and the
            // method reports false.
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both pid and name must match, so a secondary process named like "package:suffix"
                // reports false.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查是否是主线程.
     *
     * @return true表示是主线程, 反之false
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }



    /**
     * 检查Uri对应的ACTION_VIEW是否可用.
     *
     * @param context context
     * @param action  uri
     * @return true表示可用, 反之false.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        // Empty or null input returns false before Uri.parse is reached.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(action));
        return isIntentAvailable(context, intent);
    }

    /**
     * 检查Intent是否可用.
     *
     * @param context context
     * @param clazz    clazz
     * @return true表示可用, 反之false.
     */
    public static boolean isIntentAvailable(Context context, Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        return isIntentAvailable(context, intent);
    }

    /**
     * 检查Intent是否可用.
     *
     * @param context context
     * @param intent  intent
     * @return true表示可用, 反之false.
     */
    public static boolean isIntentAvailable(Context context, final Intent intent) {
        if (context == null) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getApplicationContext()
                .getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, which is what an
        // implicit startActivity needs; any match counts as available.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        final int size = list.size();
        if (size > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 检查应用是否运行后台.
     *
     * @param context context
     * @return true表示是后台运行, 反之false
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // A null process list is treated as background, and a list without this package's process
        // returns false.
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_BACKGROUND counts, so other non-foreground levels such as
                    // cached or service give false.
                    return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
            return false;
        }
        return true;
    }


    /**
     * 获取当前应用的启动Intent.
     *
     * @param context context
     * @return Intent
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getApplicationContext()
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops the
            // existing task so the app restarts from its launch activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }


    /**
     * 启动Activity.
     *
     * @param context context
     * @param action  uri
     */
    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        startActivity(context, intent);
    }

    /**
     * 启动Activity.
     *
     * @param context context
     * @param clazz clazz
     */
    public static void startActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        startActivity(context, intent);
    }

    /**
     * 启动Activity.
     *
     * @param context context
     * @param intent  intent
     */
    public static void startActivity(Context context, Intent intent) {
        // A null intent is ignored, but an intent no activity handles will throw
        // ActivityNotFoundException, so callers can check isIntentAvailable first.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
