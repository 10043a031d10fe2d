/*
 * Holds the on/off switches and thresholds for picture size monitoring: an absolute pixel limit,
 * byte limits for static and animated image files, and a multiplier and divisor for the relative
 * upper and lower checks, each relative check with a both-side flag. Field initializers copy the
 * static defaults when an instance is created, so initDefaultThreshold affects only configs
 * created after it runs. Setters store values without checks and return this for chaining, and
 * getters return the stored values.
 */
package com.dianping.imagemanager.utils.monitor;

public class PicMonitorConfig {

    /**
     * Mutable static defaults that initDefaultThreshold overwrites; the file limits are bytes, so
     * 300 * 1024 = 307200.
     */
    private static int DEFAULT_ABSOLUTE_SIZE_LIMIT = 1400;//px
    private static int DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT = 300 * 1024;
    private static int DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT = 500 * 1024;
    private static int DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER = 3;
    private static int DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR = 3;

    /**
     * Absolute, file-size and relative-upper monitoring start enabled, while relative-lower starts
     * disabled.
     */
    private boolean absoluteSizeMonitorEnabled = true;
    private int absoluteSizeLimit = DEFAULT_ABSOLUTE_SIZE_LIMIT;
    /**
     * Defaults to false, whereas both relative both-side flags default to true.
     */
    private boolean absoluteSizeCheckBothSide = false;

    private boolean imageFileSizeMonitorEnabled = true;
    private int staticImageFileSizeLimit = DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT;
    private int animatedImageFileSizeLimit = DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT;

    private boolean relativeSizeUpperMonitorEnabled = true;
    private int relativeSizeUpperLimitMultiplier = DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER;
    private boolean relativeSizeUpperLimitCheckBothSide = true;

    private boolean relativeSizeLowerMonitorEnabled = false;
    private int relativeSizeLowerLimitDivisor = DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR;
    private boolean relativeSizeLowerLimitCheckBothSide = true;

    /**
     * The KB arguments are multiplied by 1024, so 500 becomes 512000 bytes, and values above
     * 2097151 KB overflow int. The last two arguments become the upper multiplier and the lower
     * divisor. Instances that already exist keep the defaults they copied.
     */
    public static void initDefaultThreshold(int absoluteSizeLimit, int staticImageFileSizeLimitKB, int animatedImageFileSizeLimitKB, int reSizeUpperLimitMTimes, int reSizeLowerLimitMTimes) {
        DEFAULT_ABSOLUTE_SIZE_LIMIT = absoluteSizeLimit;
        DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT = staticImageFileSizeLimitKB * 1024;
        DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT = animatedImageFileSizeLimitKB * 1024;
        DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER = reSizeUpperLimitMTimes;
        DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR = reSizeLowerLimitMTimes;
    }

    /**
     * Like every setter here, it stores the argument as given and returns this, e.g. new
     * PicMonitorConfig().enableRelativeSizeLowerMonitor(true).setRelativeRelativeSizeLowerLimitDivisor(4).
     */
    public PicMonitorConfig setAbsoluteSizeCheckBothSide(boolean needBothSide) {
        this.absoluteSizeCheckBothSide = needBothSide;
        return this;
    }

    public PicMonitorConfig setRelativeSizeUpperLimitCheckBothSide(boolean needBothSide) {
        this.relativeSizeUpperLimitCheckBothSide = needBothSide;
        return this;
    }

    public PicMonitorConfig setRelativeSizeLowerLimitCheckBothSide(boolean needBothSide) {
        this.relativeSizeLowerLimitCheckBothSide = needBothSide;
        return this;
    }


    /**
     * 启用/禁用 绝对大小监控
     * enable or disable absolute size monitor
     */
    public PicMonitorConfig enableAbsoluteSizeMonitor(boolean enable) {
        this.absoluteSizeMonitorEnabled = enable;
        return this;
    }

    /**
     * 启用/禁用 图片文件大小监控
     * enable or disable the monitor of image file size
     */
    public PicMonitorConfig enableImageFileSizeMonitor(boolean enable) {
        this.imageFileSizeMonitorEnabled = enable;
        return this;
    }

    /**
     * 启用/禁用 图片相对大小过大监控
     * enable or disable upper limit of image relative size
     */
    public PicMonitorConfig enableRelativeSizeUpperMonitor(boolean enable) {
        this.relativeSizeUpperMonitorEnabled = enable;
        return this;
    }

    /**
     * 启用/禁用 图片相对大小过小监控
     * enable or disable lower limit of image relative size
     */
    public PicMonitorConfig enableRelativeSizeLowerMonitor(boolean enable) {
        this.relativeSizeLowerMonitorEnabled = enable;
        return this;
    }

    /**
     * 设置绝对大小限制
     * modify the maximum size of source image（in pixel）
     */
    public PicMonitorConfig setAbsoluteSizeLimit(int maxPixelSize) {
        this.absoluteSizeLimit = maxPixelSize;
        return this;
    }

    /**
     * 设置静态图（即非gif）文件的最大大小限制
     * modify the maximum size of source image as file
     */
    public PicMonitorConfig setStaticImageFileSizeLimit(int maxBytesSize) {
        // Takes bytes, not KB as initDefaultThreshold does, so a 300 KB limit must be passed as
        // 307200.
        this.staticImageFileSizeLimit = maxBytesSize;
        return this;
    }

    /**
     * 设置动态图(即gif)最大大小限制
     * modify the maximum size of source image which is animatable(i.e. gif)
     */
    public PicMonitorConfig setAnimatedImageFileSizeLimit(int maxBytesSize) {
        // Also in bytes; the default is 500 * 1024 = 512000 unless initDefaultThreshold changed it
        // before construction.
        this.animatedImageFileSizeLimit = maxBytesSize;
        return this;
    }


    /**
     * 图片相对大小过大监控阈值
     * minimum multiplier of image relative size upper limit
     */
    public PicMonitorConfig setRelativeSizeUpperLimitMultiplier(int multiplier) {
        this.relativeSizeUpperLimitMultiplier = multiplier;
        return this;
    }

    /**
     * 图片相对大小过小监控阈值
     * minimum divisor of image relative size lower limit
     */
    public PicMonitorConfig setRelativeRelativeSizeLowerLimitDivisor(int divisor) {
        // Zero or negative divisors are stored as given, since no range check is done.
        this.relativeSizeLowerLimitDivisor = divisor;
        return this;
    }

    /**
     * Getters return the current field values, which are the static defaults from creation time
     * unless a setter changed them.
     */
    public boolean isAbsoluteSizeMonitorEnabled() {
        return absoluteSizeMonitorEnabled;
    }

    public boolean isImageFileSizeMonitorEnabled() {
        return imageFileSizeMonitorEnabled;
    }

    public boolean isRelativeSizeUpperMonitorEnabled() {
        return relativeSizeUpperMonitorEnabled;
    }

    public boolean isRelativeSizeLowerMonitorEnabled() {
        return relativeSizeLowerMonitorEnabled;
    }


    public int getAbsoluteSizeLimit() {
        return absoluteSizeLimit;
    }

    public int getStaticImageFileSizeLimit() {
        return staticImageFileSizeLimit;
    }

    public int getAnimatedImageFileSizeLimit() {
        return animatedImageFileSizeLimit;
    }

    public int getRelativeSizeUpperLimitMultiplier() {
        return relativeSizeUpperLimitMultiplier;
    }

    public int getRelativeSizeLowerLimitDivisor() {
        return relativeSizeLowerLimitDivisor;
    }

    public boolean isAbsoluteSizeCheckBothSide() {
        return absoluteSizeCheckBothSide;
    }

    public boolean isRelativeSizeUpperLimitCheckBothSide() {
        return relativeSizeUpperLimitCheckBothSide;
    }

    public boolean isRelativeSizeLowerLimitCheckBothSide() {
        return relativeSizeLowerLimitCheckBothSide;
    }
}
