/*
 * Reads the battery charge once from the sticky battery-change broadcast, keeping no receiver
 * registered, and turns it into a fraction.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * 获取系统电量
     *
     * @param context 上下文
     * @return 系统电量百分比，取值范围0-1，失败时返回-1
     */
    public static float getBatteryPct(Context context) {
        float pct = -1f;
        try {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver makes registerReceiver just return the last sticky intent; if that
            // is null, getIntExtra throws and the catch keeps -1.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, batteryFilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The division is done in float, so level 45 with scale 100 gives 0.45.
            pct = ((float) level) / scale;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return pct;
    }
}
