/*
 * Heartbeat interval state in seconds. Probe mode raises the interval by one step after each
 * success until it reaches the maximum and turns stable. A failure falls back to the last good
 * interval, or back to the minimum.
 */
package com.sankuai.xm.login.manager.heartbeat;

import android.os.SystemClock;

import java.io.Serializable;

public class HeartBeat implements Serializable {

    public static class DETECT {
        public static final int STABLE = 0;    // 稳态探测
        public static final int PROBE = 1;  // 黄金探测
        public static final int FIXED = 2;     // 固定探测
    }

    /**
     * Range is 270 s to 600 s in steps of 60 s.
     */
    int minHeart = 4 * 60 + 30;
    int maxHeart = 10 * 60;
    int step = 60;

    int detectType;     // 探测模式

    int successHeart;     // 上次探测成功的心跳
    int curHeart;     // 当前黄金心跳
    long markTime;    // 黄金心跳探测标记

    public HeartBeat() {
        markTime = 0;

        detectType = DETECT.PROBE;  // 默认为黄金探测

        successHeart = minHeart;
        curHeart = successHeart;
    }

    public boolean isStable() {
        return detectType == DETECT.STABLE;
    }

    public boolean isProbe() {
        return detectType == DETECT.PROBE;
    }

    public boolean isFixed() {
        return detectType == DETECT.FIXED;
    }

    public void setDetectType(final int type) {
        detectType = type;
    }

    public void markDetectTimeStamp() {
        markTime = SystemClock.elapsedRealtime();
    }

    public boolean isValidDetect() {
        // True only after markDetectTimeStamp has been called and curHeart seconds have passed;
        // elapsedRealtime keeps counting during device sleep.
        return markTime != 0 && (SystemClock.elapsedRealtime() - markTime >= curHeart * 1000L);
    }

    public void increaseStep() {
        // From 270, successes give 330, 390, ..., 570, then 630; only the next call clamps to 600
        // and switches to STABLE.
        if (curHeart >= maxHeart) {
            successHeart = maxHeart;
            curHeart = maxHeart;
            detectType = DETECT.STABLE;
        } else {
            successHeart = curHeart;
            curHeart += step;
        }
    }

    public void detectFailed() {
        // FIXED mode is left unchanged on failure.
        if (isProbe()) {
            if (successHeart <= minHeart) {
                curHeart = minHeart;
                detectType = DETECT.PROBE;
            } else {
                curHeart = successHeart;
                detectType = DETECT.STABLE;
            }
        } else if (isStable()) {
            curHeart = minHeart;
            successHeart = curHeart;
            detectType = DETECT.PROBE;
        }
    }
}
