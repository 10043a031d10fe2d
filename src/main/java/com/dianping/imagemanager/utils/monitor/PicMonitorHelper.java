/*
 * Checks a downloaded image against size limits for the view that shows it and returns a bitmask
 * of warnings, decides by sampling whether a report should be sent, and queues report tasks onto
 * one background thread. checkPicMonitorFlag uses either a config passed in by the caller or the
 * shared global config. initGlobalPicMonitorConfig replaces that global config, and
 * getGlobalPicMonitorConfig creates it with defaults when none was set. The flag check, the
 * sampling decision and the queueing are separate static calls: the flag check neither consults
 * shouldUpload nor queues anything.
 */
package com.dianping.imagemanager.utils.monitor;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PicMonitorHelper {
    /**
     * One worker thread runs report tasks in submission order; because core and maximum size are
     * both 1, the one-second keep-alive never retires it. When the thread is busy and 128 tasks
     * are already waiting, the oldest waiting task is discarded to admit the new one.
     */
    private static Executor picMonitorUploadExectuor = new ThreadPoolExecutor(1, 1, 1L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Each warning owns one bit, with values 1, 2, 4 and 8, so several can be OR-ed into one int;
     * a flag of 5 means the absolute-size and the too-large relative checks both fired.
     */
    private static final int WARNING_TYPE_ABSOLUTE_SIZE_EXCEED = 0x01 << 0;
    private static final int WARNING_TYPE_FILE_SIZE_EXCEED = 0x01 << 1;
    private static final int WARNING_TYPE_RELATIVE_SIZE_TOO_LARGE = 0x01 << 2;
    private static final int WARNING_TYPE_RELATIVE_SIZE_TOO_SMALL = 0x01 << 3;

    /**
     * Shared fallback used when checkPicMonitorFlag receives a null config; it stays null until
     * the first lookup or an init call.
     */
    private static PicMonitorConfig GLOBAL_PIC_MONITOR_CONFIG;
    private static final Random RANDOM = new Random();
    public static boolean picMonitorEnabled = false;
    public static boolean isSampling = true;

    private static PicMonitorConfig getGlobalPicMonitorConfig() {
        if (GLOBAL_PIC_MONITOR_CONFIG == null) {
            GLOBAL_PIC_MONITOR_CONFIG = new PicMonitorConfig();
        }
        return GLOBAL_PIC_MONITOR_CONFIG;
    }

    public static void initGlobalPicMonitorConfig(boolean enableAbsoluteSizeMonitor,
                                                  int absoluteSizeLimit, boolean enableImageFileSizeMonitor, int staticImageFileSizeLimit,
                                                  int animatedImageFileSizeLimit, boolean enableRelativeSizeUpperMonitor,
                                                  int relativeSizeUpperLimitMultiplier, boolean enableRelativeSizeLowerMonitor,
                                                  int relativeSizeLowerLimitDivisor) {
        // Runs before the new config is constructed, so any default thresholds it sets are already
        // in place when that instance is built; the four enable switches are then set on the new
        // instance.
        PicMonitorConfig.initDefaultThreshold(absoluteSizeLimit, staticImageFileSizeLimit,
                animatedImageFileSizeLimit, relativeSizeUpperLimitMultiplier,
                relativeSizeLowerLimitDivisor);
        GLOBAL_PIC_MONITOR_CONFIG = new PicMonitorConfig()
                .enableAbsoluteSizeMonitor(enableAbsoluteSizeMonitor)
                .enableImageFileSizeMonitor(enableImageFileSizeMonitor)
                .enableRelativeSizeUpperMonitor(enableRelativeSizeUpperMonitor)
                .enableRelativeSizeLowerMonitor(enableRelativeSizeLowerMonitor);
    }

    public static int checkPicMonitorFlag(int viewWidth, int viewHeight,
                                          DownloadContent downloadContent, PicMonitorConfig config) {
        int flag = 0;

        // No warning is possible without a download or with a zero side, so 0 is returned before
        // any config is read.
        if (downloadContent == null || downloadContent.originalWidth == 0
                || downloadContent.originalHeight == 0)
            return flag;

        if (config == null) {
            config = getGlobalPicMonitorConfig();
        }

        // With a limit of 2048, a 4000x1500 image fires when one side exceeding is enough, but not
        // when both sides must exceed.
        if (config.isAbsoluteSizeMonitorEnabled()) {
            boolean triggerWidth = downloadContent.originalWidth > config.getAbsoluteSizeLimit();
            boolean triggerHeight = downloadContent.originalHeight > config.getAbsoluteSizeLimit();
            if (config.isAbsoluteSizeCheckBothSide() ? triggerWidth && triggerHeight
                    : triggerWidth || triggerHeight) {
                flag |= WARNING_TYPE_ABSOLUTE_SIZE_EXCEED;
            }
        }

        if (config.isImageFileSizeMonitorEnabled()) {
            // Animated WebP and GIF are held to their own byte limit; every other type, including
            // an unknown one, is held to the static limit.
            if (downloadContent.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP
                    || downloadContent.getImageType() == ImageTypeHelper.ImageType.GIF) {
                if (downloadContent.getRawFileSize() > config
                        .getAnimatedImageFileSizeLimit()) {
                    flag |= WARNING_TYPE_FILE_SIZE_EXCEED;
                }
            } else {
                if (downloadContent.getRawFileSize() > config
                        .getStaticImageFileSizeLimit()) {
                    flag |= WARNING_TYPE_FILE_SIZE_EXCEED;
                }
            }
        }

        if (config.isRelativeSizeUpperMonitorEnabled()) {
            // A non-positive view side never triggers, so an unmeasured axis is skipped. With
            // multiplier 3 and a view 400 px wide, an image wider than 1200 px triggers the width
            // test.
            boolean triggerWidth = viewWidth > 0
                    && downloadContent.originalWidth > config
                    .getRelativeSizeUpperLimitMultiplier() * viewWidth;
            boolean triggerHeight = viewHeight > 0
                    && downloadContent.originalHeight > config
                    .getRelativeSizeUpperLimitMultiplier() * viewHeight;
            if (config.isRelativeSizeUpperLimitCheckBothSide() ? triggerWidth
                    && triggerHeight : triggerWidth || triggerHeight) {
                flag |= WARNING_TYPE_RELATIVE_SIZE_TOO_LARGE;
            }
        }

        if (config.isRelativeSizeLowerMonitorEnabled()) {
            // The view side is divided with integer division before the comparison: a view width
            // of 500 and a divisor of 3 give 166, so an image 160 px wide triggers and one 166 px
            // wide does not.
            boolean triggerWidth = viewWidth > 0
                    && downloadContent.originalWidth < viewWidth
                    / config.getRelativeSizeLowerLimitDivisor();
            boolean triggerHeight = viewHeight > 0
                    && downloadContent.originalHeight < viewHeight
                    / config.getRelativeSizeLowerLimitDivisor();
            if (config.isRelativeSizeLowerLimitCheckBothSide() ? triggerWidth
                    && triggerHeight : triggerWidth || triggerHeight) {
                flag |= WARNING_TYPE_RELATIVE_SIZE_TOO_SMALL;
            }
        }

        return flag;
    }

    public static boolean shouldUpload() {
        // While sampling, nextInt(1000) < 10 holds for 10 of its 1000 equally likely values, about
        // one call in a hundred; with sampling off, every call returns true.
        return !isSampling || RANDOM.nextInt(1000) < 10;
    }

    public static void executeTask(PicMonitorTask task) {
        // Returns at once; the task runs later on the single monitor thread, or is dropped if
        // newer submissions push it out of a full queue before it starts.
        picMonitorUploadExectuor.execute(task);
    }
}
