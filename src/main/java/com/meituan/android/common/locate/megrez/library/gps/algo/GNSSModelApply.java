/*
 * Turns the GNSS model score into two decisions: whether to position by GNSS or by inertial
 * sensors, and a three-level quality grade. The GNSS/inertial threshold is lower when the device
 * seems to be in a vehicle. That is judged from GPS speeds kept for up to 15 seconds in a static
 * list, with the last motion verdict as a fallback. Each switch call also stores the score and the
 * time it was taken, and getModelValue returns them as a snapshot. All of this state is static and
 * shared by every caller.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GNSSModelApply {

    public static final int GNSS_LOCATION = 0, INERTIAL_LOCATION = 1;
    public static final int GNSS_QUALITY_POOR = 161, GNSS_QUALITY_NORMAL = 162,
            GNSS_QUALITY_GOOD = 163;

    /**
     * 切换参数开关参数,定位开关模型值,默认值
     */
    private static final double SWITCH_PARAMETER_VEHICLE = 0.4,
            SWITCH_PARAMETER_PDR = 0.5680536;

    private static final double MOTION_TYPE_SPEED_LIMIT = 8;

    private static final long GPSSPEED_TIMEDELT_LIMIT = 15000;

    /**
     * Created lazily on first use. Stale entries are pruned from the front only, so this relies on
     * samples being added in timestamp order.
     */
    private static List<GNSSSpeedInfo> gps_speed = null;

    /**
     * Returns GNSS_LOCATION when the score reaches the threshold: 0.4 when moving like a vehicle,
     * 0.5680536 otherwise. A score of 0.475 therefore selects GNSS in a vehicle and inertial on
     * foot. The call also records the score and updates the speed history as a side effect.
     */
    public static int GNSSOrInertialSwitch(double snravg, int snrThan25Count,
            GNSSSpeedInfo gnssSpeedInfo) {
        int middleresult = INERTIAL_LOCATION;
        final double modelValue = GNSSModel.getModelValue(snravg, snrThan25Count);
        sModelTime = System.currentTimeMillis();
        sModelValue = modelValue;
        middleresult =
                modelValue >= geThreshold(gnssSpeedInfo, modelValue) ?
                        GNSS_LOCATION :
                        INERTIAL_LOCATION;
        return middleresult;
    }

    /**
     * Grades the score without recording it. The bounds are strict: 0.475 is NORMAL, exactly 0.6
     * is NORMAL, and exactly 0.3 is POOR.
     */
    public static int GNSSQuality(double snravg, int snrThan25Count) {
        final double modelValue = GNSSModel.getModelValue(snravg, snrThan25Count);
        return modelValue > 0.6 ? GNSS_QUALITY_GOOD :
                (modelValue > 0.3 ? GNSS_QUALITY_NORMAL : GNSS_QUALITY_POOR);
    }

    private static long sModelTime = 0;
    /**
     * Stays -1 with time 0 until the first switch call, so readers can tell that no score exists
     * yet.
     */
    private static double sModelValue = -1;

    public static class GNSSModelValue {
        public long time;
        public double value;

        public GNSSModelValue(long t, double v) {
            this.time = t;
            this.value = v;
        }
    }

    /**
     * Builds a new object each call, so the returned time and value always belong together.
     */
    public static GNSSModelValue getModelValue() {
        return new GNSSModelValue(GNSSModelApply.sModelTime, GNSSModelApply.sModelValue);
    }

    private static double geThreshold(GNSSSpeedInfo gnssSpeedInfo, double modelValue) {
        return isVehicle(gnssSpeedInfo, modelValue) ?
                SWITCH_PARAMETER_VEHICLE :
                SWITCH_PARAMETER_PDR;
    }

    /**
     * 1 means vehicle and 0 means not. The time records when either was last decided or carried
     * forward.
     */
    private static int lastMotionType = 0;
    private static long lastMotionTypeJudeTime = 0;

    /**
     * Returns true when the average of the stored fresh speeds is at least 8. With no fresh
     * speeds, it keeps a vehicle verdict from the last 15 seconds.
     */
    private static boolean isVehicle(GNSSSpeedInfo gnssSpeedInfo, double modelValue) {
        boolean speed_res = false;

        long nowSpeedTime = System.currentTimeMillis();
        if (gps_speed == null) {
            gps_speed = new ArrayList<GNSSSpeedInfo>();
        }
        // Drops samples older than 15 seconds, stopping at the first fresh one.
        Iterator<GNSSSpeedInfo> iter = gps_speed.iterator();
        while (iter.hasNext()) {
            GNSSSpeedInfo nowSpeed = iter.next();
            //移除超时速度
            if (nowSpeedTime - nowSpeed.getTimestamp() > GPSSPEED_TIMEDELT_LIMIT) {
                iter.remove();
            } else {
                break;
            }
        }
        // A new sample is stored only if it is itself under 15 seconds old and the score is at
        // least 0.4. A weak fix therefore never feeds the average.
        if (gnssSpeedInfo != null) {
            //如果最新速度未超时,且模型值高于一定值
            if (nowSpeedTime - gnssSpeedInfo.getTimestamp() <= GPSSPEED_TIMEDELT_LIMIT
                    && modelValue >= SWITCH_PARAMETER_VEHICLE) {
                gps_speed.add(gnssSpeedInfo);
            }
        }
        // -1 marks "no samples", which can never pass the >= 0 check below. Example: speeds 6 and
        // 12 add 3 + 6 = 9, which is at least 8, so the device counts as a vehicle.
        double average_speed = gps_speed.isEmpty() ? -1 : 0;
        Iterator<GNSSSpeedInfo> aviter = gps_speed.iterator();
        while (aviter.hasNext()) {
            GNSSSpeedInfo nowSpeed = aviter.next();
            average_speed += nowSpeed.getGpsspeed() / gps_speed.size();
        }
        //如果速度有效
        if (average_speed >= 0) {
            lastMotionTypeJudeTime = nowSpeedTime;
            if (average_speed >= MOTION_TYPE_SPEED_LIMIT) {
                speed_res = true;
                lastMotionType = 1;
            } else {
                speed_res = false;
                lastMotionType = 0;
            }
        } else { //如果当前速度无效
            // The judgment time is refreshed here as well. So as long as calls keep arriving less
            // than 15 seconds apart, a vehicle verdict can carry on even with no fresh speed.
            if (lastMotionType == 1 && nowSpeedTime
                    - lastMotionTypeJudeTime <= GPSSPEED_TIMEDELT_LIMIT) {
                //超时范围内,且上次是运动,认为用户此时还在运动
                speed_res = true;
                lastMotionTypeJudeTime = nowSpeedTime;
            } else {
                //超时,或者上次是静止,认为用户此时静止,
                speed_res = false;
                lastMotionTypeJudeTime = nowSpeedTime;
                lastMotionType = 0;
            }
        }
        return speed_res;
    }

}
