/*
 * Holds download priorities (normal 0, real time 1), a retry limit of 3 and retry delays of 1, 3,
 * 5 and 7 seconds in milliseconds.
 */
package com.sankuai.xm.im.transfer.download;

public class DownloadConstant {
    public static class DownloadPriority {
        public static final int PRIORITY_NORMAL = 0;
        public static final int PRIORITY_REAL_TIME = 1;
    }
    /**
     * retry times *
     */
    public static final int MAX_RETRIES_TIMES = 3;

    /**
     * retry interval times (ms) *
     */
    public static final int[] RETIES = {1 * 1000, 3 * 1000, 5 * 1000, 7 * 1000};
}
