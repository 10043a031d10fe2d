/*
 * Schedules a single one-shot wake-up alarm that sends a broadcast restricted to the caller's
 * package, driven by the config preferences. Each call to updateAlarm first cancels the alarm
 * stored from the previous call, then reschedules only when "enable_report" is true, at elapsed
 * realtime plus the stored "interval" (two hours by default). The static pendingIntent is the
 * state shared between calls, and the method is synchronized so cancel and reschedule from two
 * threads cannot interleave.
 */
package com.meituan.android.common.locate.reporter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * 维护定时上报闹钟
 */
public class RoutineAlarmManager {

    private static final int DEFAULT_INTERVAL_TIME = 2 * 60 * 60 * 1000; //two hours = default interval time
    private static final int ALARMPENDINGID = 11100;
    private static PendingIntent pendingIntent = null;

    /**
     * 重新根据配置启动一个闹钟
     *
     * @param context the caller global context
     */
    public static synchronized void updateAlarm(final Context context) {
        if (context == null) {
            LogUtils.d("RoutineAlarmManager updateAlarm context null");
            return;
        }
        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before the preference checks means that missing preferences or a disabled
        // flag still stop an earlier alarm instead of leaving it to fire.
        if (pendingIntent != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Throwable se) {
                LogUtils.log(RoutineAlarmManager.class, se);
            }
        }
        if (sharedPreferences == null) {
            LogUtils.d("RoutineAlarmManager updateAlarm sharedPreferences null");
            return;
        }
        // Reporting counts as off when the key is absent.
        if (!sharedPreferences.getBoolean("enable_report", false)) {
            LogUtils.d("RoutineAlarmManager updateAlarm sharedPreferences " +
                    "sharedPreferences.getBoolean(ConfigCenter.ENABLE_REPORT, false) " +
                    sharedPreferences.getBoolean("enable_report", false) + "");
            return;
        }

        // 开始注册下一个定时任务
        long current_time = SystemClock.elapsedRealtime();

        Intent intent = new Intent("com.meituan.android.common.locate.reporter");
        // The package restriction keeps the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());

        try {
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    0);

            // Example: with no stored interval and current_time 1,000,000 ms, next_start is
            // 1,000,000 + 7,200,000 = 8,200,000 ms; set() fires once, so the following period
            // needs another updateAlarm call.
            long interval = sharedPreferences.getLong("interval", DEFAULT_INTERVAL_TIME);
            final long next_start = current_time + interval;
            LogUtils.d("RoutineAlarmManager current_time " + current_time + " next_start " + next_start);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    next_start,
                    pendingIntent);
        } catch (Exception exception) {
            LogUtils.d("RoutineAlarmManager exception: " + exception.getMessage() + "");
        }
    }
}
