/*
 * Supplies the millisecond clock behind task post and due times: time since boot by default, or
 * wall-clock time when turned off.
 */
package com.sankuai.xm.login.net.taskqueue;

import android.os.SystemClock;

/**
 * Time base.
 */
public class TimeTick {

    private static boolean sUseCPUTimeTick = true;

    public static long currentTimeTick() {
        if (sUseCPUTimeTick) {
            return SystemClock.elapsedRealtime();
        } else {
            return System.currentTimeMillis();
        }
    }

    public static void setsUseCPUTimeTick(boolean sUseCPUTimeTick) {
        TimeTick.sUseCPUTimeTick = sUseCPUTimeTick;
    }
}
