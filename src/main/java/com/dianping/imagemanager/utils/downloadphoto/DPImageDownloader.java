package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.loader.GenericImageLoader;

import java.util.ArrayList;

/**
 * Delegates image loading to {@link GenericImageLoader}.
 * <p>
 * Use {@link #loadImage(BaseImageRequest, ImageDownloadListener) loadImage} to load an image asynchronously.
 * <p>
 * Use {@link #loadImageSync(BaseImageRequest) loadImageSync} to get a {@link DownloadContent} synchronously.
 * <p>
 * Use {@link #preloadImage(ArrayList, MultiImageDownloadListener, boolean, boolean) preloadImage} to make
 * a preloading request.
 * <p>
 * Use {@link #discard(BaseImageRequest, ImageDownloadListener) discard} to destroy a request.
 */
public class DPImageDownloader {

    private static final String TAG = "DPImageDownloader";

    /**
     * Private, so the holder's INSTANCE, reached through getInstance, is the only instance.
     */
    private DPImageDownloader() {
    }

    /**
     * 标准图片加载请求
     */
    public boolean loadImage(BaseImageRequest request,
                             ImageDownloadListener listener) {
        // Every method forwards to GenericImageLoader.getInstance(); this class keeps no state of
        // its own.
        return GenericImageLoader.getInstance().loadImage(request, listener);
    }

    /**
     * 使用 URL 加载图片
     */
    public BaseImageRequest loadImage(String url,
                                      int requireContentType,
                                      ImageDownloadListener listener) {
        return GenericImageLoader.getInstance().loadImage(url, requireContentType, listener);
    }

    /**
     * 使用指定的 URL 同步返回图片加载结果
     */
    public DownloadContent loadImageSync(String url) {
        return GenericImageLoader.getInstance().loadImageSync(url);
    }

    /**
     * 使用指定的 ImageRequest 同步返回图片加载结果
     */
    public DownloadContent loadImageSync(BaseImageRequest request) {
        return GenericImageLoader.getInstance().loadImageSync(request);
    }

    /**
     * 取消 ImageRequest 对应的任务.
     */
    public boolean discard(BaseImageRequest request, ImageDownloadListener fakeCallback){
        return GenericImageLoader.getInstance().discard(request, fakeCallback);
    }

    /**
     * 预加载指定的 URLs, 失败时支持回调失败并且可以终止预加载操作
     *
     * @param urls 预加载的URLs
     * @param multiLoadListener 回调接口
     * @param needDecode 是否以 Bitmap 形式加载到内存缓存
     * @param interruptIfPartialFailed 失败时是否终止剩余预加载操作
     * @return PreloadTask preloadTask 的句柄
     */
    public PreloadTask preloadImage(ArrayList<String> urls,
                                    MultiImageDownloadListener multiLoadListener,
                                    boolean needDecode,
                                    boolean interruptIfPartialFailed) {
        return GenericImageLoader.getInstance().preloadImage(urls, multiLoadListener, needDecode, interruptIfPartialFailed);
    }

    public PreloadTask preloadImage(ArrayList<String> urls, MultiImageDownloadListener listener) {
        // Same as the four-argument form with needDecode and interruptIfPartialFailed both false.
        return GenericImageLoader.getInstance().preloadImage(urls, listener, false, false);
    }

    public static DPImageDownloader getInstance() {
        return DPImageDownloaderInnerClass.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, on the first
     * getInstance call. JVM class initialization makes that creation thread-safe without explicit
     * locking.
     */
    private static class DPImageDownloaderInnerClass {
        static final DPImageDownloader INSTANCE = new DPImageDownloader();
    }
}
