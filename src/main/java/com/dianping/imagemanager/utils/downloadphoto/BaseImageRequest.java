/*
 * Abstract base for an image load request. It holds the URL and its ImageUri, target size, content
 * type, cache settings, an optional processor and an int of option bit flags. Subclasses supply
 * the memory, disk and request keys through the three init methods, which the getters call lazily
 * while a key is still null. A key that has been computed is never rebuilt, so width or processor
 * changes made after the first get leave it as it was. setRequestOption replaces every bit, while
 * setCacheOnly flips only the network bit.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

/**
 * 图片加载请求
 */
@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
public abstract class BaseImageRequest {

    /**
     * 内存缓存总开关
     */
    public static final int MASK_MEMORY_CACHE = 1;
    /**
     * 磁盘缓存总开关
     */
    public static final int MASK_DISK_CACHE = 1 << 1;
    /**
     * 是否允许网络请求总开关
     */
    public static final int MASK_NETWORK = 1 << 2;
    /**
     * 是否可以直接使用输入流解码总开关
     */
    public static final int MASK_FIFO = 1 << 3;
    /**
     * 是否使用点评图片通道
     */
    public static final int MASK_FORCE_DP_CHANNEL = 1 << 4;
    /**
     * 是否使用 QCLOUD 通道
     */
    public static final int MASK_FORCE_QCLOUD = 1 << 5;
    /**
     * 指定通道(点评或 QCLOUD)
     */
    public static final int MASK_SPECIFY_CHANNEL = MASK_FORCE_DP_CHANNEL | MASK_FORCE_QCLOUD;
    /**
     * 是否使用 RGB565
     */
    public static final int MASK_RGB565 = 1 << 6;
    /**
     * autoRetry
     */
    public static final int MASK_AUTORETRY = 1 << 7;
    public static final int MASK_ALWAYS_BITMAP = 1 << 8;

    // This sums to 1|2|4|8|64 = 79: memory, disk, network, FIFO and RGB565 on; auto-retry, channel
    // forcing and MASK_ALWAYS_BITMAP off.
    public static final int DEFAULT_REQUEST_OPTION_MASK = MASK_MEMORY_CACHE | MASK_DISK_CACHE | MASK_NETWORK | MASK_FIFO | MASK_RGB565;

    private String url;
    private ImageUri imageUri;

    protected int width, height;
    protected int contentType = DownloadContent.TYPE_IMAGE_DEFAULT;
    protected long cacheType;
    protected CacheBucket cacheBucket;
    protected ImageProcessor imageProcessor;
    protected String memCacheKey, diskCacheKey, requestKey;
    // The constructor never sets this, so a request built without a Builder starts at 0 with every
    // flag off, memory cache included.
    private int requestOption;

    private boolean shouldMonitorPerf = false;

    public BaseImageRequest(String url, ImageUri imageUri){
        this.url = url;
        this.imageUri = imageUri;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * 自定义图片处理方法，其 tag 会参与生成 MemCacheKey
     *
     * @param imageProcessor 图片处理方法
     */
    public void setImageProcessor(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    public ImageProcessor getImageProcessor() {
        return imageProcessor;
    }

    // For example, cacheType 3 with the disk bit cleared reports 0.
    public long getCacheType() {
        //如果当前请求禁用了磁盘缓存，那么强制不走磁盘通道
        return isDiskCacheEnabled() ? cacheType : 0;
    }

    public CacheBucket getCacheBucket() {
        return cacheBucket;
    }

    public String url() {
        return url;
    }

    public ImageUri imageUri() {
        return imageUri;
    }

    public String getMemCacheKey() {
        // If a subclass's init leaves the key null, init runs again on every call.
        if (memCacheKey == null) {
            initMemCacheKey();
        }
        return memCacheKey;
    }

    public String getDiskCacheKey() {
        if (diskCacheKey == null) {
            initDiskCacheKey();
        }
        return diskCacheKey;
    }

    public String getRequestKey() {
        if (requestKey == null) {
            initRequestKey();
        }
        return requestKey;
    }

    /**
     * 设置本次请求是否仅在缓存中查找不发起网络请求
     *
     * @param cacheOnly true 时关闭网络请求，否则开启
     */
    public void setCacheOnly(boolean cacheOnly){
        if(cacheOnly) {
            // For example, the default 79 with cacheOnly true becomes 79 & ~4 = 75. Passing false
            // sets bit 4 again.
            requestOption &= ~MASK_NETWORK;
        } else {
            requestOption |=  MASK_NETWORK;
        }
    }

    /**
     * 设置这个请求的缓存桶
     *
     * @param cacheBucket 缓存桶
     */
    public void setCacheBucket(CacheBucket cacheBucket) {
        this.cacheBucket = cacheBucket;
    }

    public void setRequestOption(int bitMask){
        // The whole mask is overwritten. To add one flag, pass getRequestOption() | mask.
        this.requestOption = bitMask;
    }

    public int getRequestOption() {
        return requestOption;
    }

    protected boolean isOptionEnabled(int mask) {
        // The test is non-zero, so for a two-bit mask such as MASK_SPECIFY_CHANNEL it is true when
        // either bit is set.
        return (requestOption & mask) != 0;
    }

    public boolean isMemoryCacheEnabled() {
        return isOptionEnabled(MASK_MEMORY_CACHE);
    }

    public boolean isDiskCacheEnabled() {
        return isOptionEnabled(MASK_DISK_CACHE);
    }

    /**
     * 是否启用了 RGB565
     */
    public boolean isRGB565() {
        return isOptionEnabled(MASK_RGB565);
    }

    /**
     * 是否启用了 ARGB8888
     */
    public boolean isARGB8888() {
        // This is the exact complement of isRGB565, so exactly one of the two is true for any
        // option value.
        return !isOptionEnabled(MASK_RGB565);
    }

    /**
     * 是否启用了自动重试
     */
    public boolean isAutoRetry() {
        return isOptionEnabled(MASK_AUTORETRY);
    }

    /**
     * 是否需要统计图片的耗时
     */
    public boolean isMonitorPerfEnabled(){
        return shouldMonitorPerf;
    }

    public void setMonitorPerfEnabled(boolean enabled) {
        shouldMonitorPerf = enabled;
    }

    @Override
    public String toString() {
        // For example, a local request for "/a.png" prints "LocalImageRequest@/a.png".
        return getClass().getSimpleName() + "@" + url;
    }

    protected abstract void initMemCacheKey();

    protected abstract void initDiskCacheKey();

    protected abstract void initRequestKey();
}
