/*
 * Holds process-wide image settings in a lazily created singleton and sets up the disk and memory
 * image caches. ensureInit first initializes the base environment. Then, when no application
 * context is stored yet and a non-null context arrives, it stores an application-level context and
 * initializes both caches. A static list of download content interceptors is shared by all
 * callers, and clearCaches empties the memory caches, the disk cache or both.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.dianping.imagemanager.utils.GlobalDownloadContentInterceptor;

import java.util.ArrayList;

/**
 * 运行时的全局环境变量
 */
public class DPImageEnvironment {
    public boolean inited = false;

    public Context applicationContext;

    public boolean jniGifDecode = true;

    public boolean showImageUsingMobileData = true;

    public int urlCompletionFlag = 0;

    public boolean globalImageFadeInEnabled = false;// 是否默认开启图片淡入的效果

    public boolean animatedImageDefaultToPlay = false;

    /**
     * Static and independent of the singleton; add and remove change it directly, and the getter
     * returns the live list, so holders of that list see later changes.
     */
    private static ArrayList<GlobalDownloadContentInterceptor> globalDownloadContentInterceptors
            = new ArrayList<GlobalDownloadContentInterceptor>();

    private DPImageEnvironment() {

    }

    /**
     * holder模式的单例
     */
    private static class DPImageEnvironmentInnerClass {
        /**
         * Created when the holder class is first loaded on the first getInstance call, which gives
         * lazy, thread-safe creation under class-initialization rules.
         */
        static final DPImageEnvironment
                INSTANCE = new DPImageEnvironment();
    }

    public static DPImageEnvironment getInstance() {
        return DPImageEnvironmentInnerClass.INSTANCE;
    }

    /**
     * 初始化
     */
    public void ensureInit(Context context) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        // An Application is kept as it is; any other context is replaced by its application
        // context, so a shorter-lived context is not retained.
        if (applicationContext == null
                && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            // Caches are set up only when the context is usable, but inited is set either way.
            if (applicationContext != null) {
                DiskCacheHelper.init(applicationContext);
                ImageMemoryCache.getInstance().init(applicationContext);
            }
            inited = true;
        }
    }

    /**
     * 清除缓存
     *
     * @param memoryCache 是否清除内存
     * @param diskCache   是否清除磁盘
     */
    public void clearCaches(boolean memoryCache, boolean diskCache) {
        if (memoryCache) {
            ImageMemoryCache.getInstance().clear();
            // Memory clearing covers both decoded images and animated image data.
            AnimatedImageDataCache.getInstance().clear();
        }
        if (diskCache) {
            DiskCacheHelper.clearDiskCacheFiles();
        }
    }

    public static void addGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor interceptor) {
        globalDownloadContentInterceptors.add(interceptor);
    }

    public static void removeGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor interceptor) {
        globalDownloadContentInterceptors.remove(interceptor);
    }

    public static ArrayList<GlobalDownloadContentInterceptor> getGlobalDownloadContentInterceptors() {
        return globalDownloadContentInterceptors;
    }

    /**
     * 是否开启Starman进行图片加载
     */
    public void setIsEnableStarman(boolean isEnable) {
        // Forwards to the shared loader; no setting is stored here.
        GenericImageLoader.getInstance().setEnableStarman(isEnable);
    }
}
