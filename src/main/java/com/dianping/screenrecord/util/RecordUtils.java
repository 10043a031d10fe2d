/*
 * Shared helpers for the recording and feedback services. It holds a process-wide feedback-open
 * flag, detects whether each of the three services is running by scanning the system's list of
 * running services for its exact class name, and picks the cache directory recordings are saved
 * to. It also reads the default display's metrics for positioning overlays and formats an elapsed
 * time in milliseconds as a padded minutes and seconds label, with hours only when there are any.
 */
package com.dianping.screenrecord.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dianping.app.DPApplication;

import java.io.File;
import java.util.List;

/**
 * 录屏组件相关 工具方法
 */
public class RecordUtils {

    /**
     * Static flag shared by the whole process; within these files it is written only by
     * FeedBackService, to false, when its overlay can't be added.
     */
    private static boolean isFeedbackOpen = false;

    public static boolean isFeedbackOpen() {
        return isFeedbackOpen;
    }

    public static void setIsFeedbackOpen(boolean isFeedbackOpen) {
        RecordUtils.isFeedbackOpen = isFeedbackOpen;
    }

    /**
     * 检测录屏服务是否开启
     *
     * @param context
     * @return
     */
    public synchronized static boolean isRecordServiceRunning(Context context) {
        // Returns true as soon as a running service's class name matches exactly; an empty list
        // gives false.
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list with no cap, so the match can't be cut off.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(Integer.MAX_VALUE);
        if (myList.size() > 0) {
            int size = myList.size();
            for (int i = 0; i < size; i++) {
                // Compared by full class name string, so moving or renaming RecordService would
                // make this check always report it as stopped.
                if (myList.get(i).service.getClassName().toString().equals("com.dianping.screenrecord.service.RecordService")) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }

    /**
     * 检测Feedback服务是否开启
     *
     * @param context
     * @return
     */
    public synchronized static boolean isFeedbackServiceRunning(Context context) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(Integer.MAX_VALUE);
        if (myList.size() > 0) {
            int size = myList.size();
            for (int i = 0; i < size; i++) {
                if (myList.get(i).service.getClassName().toString().equals("com.dianping.screenrecord.service.FeedBackService")) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }

    /**
     * 检测悬浮按钮服务是否开启
     *
     * @param context
     * @return
     */
    public synchronized static boolean isFloatingServiceRunning(Context context) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(Integer.MAX_VALUE);
        if (myList.size() > 0) {
            int size = myList.size();
            for (int i = 0; i < size; i++) {
                if (myList.get(i).service.getClassName().toString().equals("com.dianping.screenrecord.service.RecordFloatingButtonService")) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }

    /**
     * 录屏存放路径:外部存储可用时用外部缓存目录,否则用内部缓存目录
     *
     * @return
     */
    public static String getSaveDirectory() {
        String path;
        // External cache is chosen when external storage is mounted or is built in (not
        // removable); otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            path = DPApplication.instance().getExternalCacheDir().getPath();
        } else {
            path = DPApplication.instance().getCacheDir().getPath();
        }
        // The trailing separator lets callers append a bare file name, as RecordService does.
        return path + File.separator;
    }

    /**
     * 获取屏幕宽高等参数
     *
     * @return
     */
    public static DisplayMetrics getScreenBaseInfo() {
        // A new DisplayMetrics object is filled on each call from the default display of the
        // application's window manager.
        DisplayMetrics metric = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) DPApplication.instance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);

        return metric;
    }

    public static String formattedTimeInChinese(long dateTime) {
        // Integer division drops the milliseconds, e.g. 3725999 ms gives 3725 seconds.
        long second = dateTime / 1000;

        //小时
        long hour = second / 3600;

        //分钟
        long minute = second % 3600 / 60;

        //秒
        second = second % 3600 % 60;

        String hourText;
        String secondText;
        String minuteText;

        // Each part is padded to two digits; hours of 100 or more just print in full.
        if (hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = hour + "";
        }

        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = minute + "";
        }

        if (second < 10) {
            secondText = "0" + second;
        } else {
            secondText = second + "";
        }

        String format;
        // Hours are dropped when zero, e.g. 3725000 ms gives hour 1, minute 2, second 5 and so
        // "01时02分05秒", while 65000 ms gives "01分05秒".
        if (hourText.equals("00")) {
            format = minuteText + "分" + secondText + "秒";
        } else {
            format = hourText + "时" + minuteText + "分" + secondText + "秒";
        }
        return format;
    }
}
