/*
 * Single entry point that routes image requests to the loader for their source. Each loading,
 * preloading and discard method first checks that DPImageEnvironment is initialized, logging and
 * returning false or null when it is not. It then picks a loader with getImageLoaderByRequest.
 * Asynchronous loads go through exec, synchronous ones through syncRequire, and discard calls
 * abort with the same request and listener. The URL overloads build a network or local request
 * themselves, and preloading is handed to a PreloadTask.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.Log;
import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.MultiImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.PreloadTask;

import java.util.ArrayList;

/**
 * GenericImageLoader is a general service to load images from both a network location and a local file system
 */

public class GenericImageLoader {

    private static final String TAG = "GenericImageLoader";

    private boolean isEnableStarman = false;

    /**
     * Holder class: the JVM creates INSTANCE on the first call to getInstance, giving lazy,
     * thread-safe creation without explicit locking.
     */
    private static class GenericImageLoaderInnerClass {
        static final GenericImageLoader INSTANCE = new GenericImageLoader();
    }

    private GenericImageLoader (){
    }

    public static GenericImageLoader getInstance() {
        return GenericImageLoaderInnerClass.INSTANCE;
    }

    /**
     * Never returns null. Network requests go to the Starman or plain network loader according to
     * the request's own flag. Any request that is neither a NetworkImageRequest nor an
     * AssetImageRequest, such as a LocalImageRequest, falls through to the local loader.
     */
    private ImageLoader getImageLoaderByRequest(BaseImageRequest request) {
        ImageLoader service = null;
        if (request instanceof NetworkImageRequest) {
            if (((NetworkImageRequest) request).isDownloadByStarman()) {
                service = StarmanNetworkImageLoader.getInstance();
            } else {
                service = NetworkImageLoader.getInstance();
            }
        } else if (request instanceof AssetImageRequest) {
            service = AssetImageLoader.getInstance();
        } else {
            service = LocalImageLoader.getInstance();
        }
        return service;
    }

    /**
     * Returns false for a null request, an empty URL, a null listener or an uninitialized
     * environment. A true result only means the request was handed to a loader, not that the image
     * loaded.
     */
    public boolean loadImage(BaseImageRequest request, ImageDownloadListener listener) {
        if (request == null || TextUtils.isEmpty(request.url()) || listener == null) {
            return false;
        }

        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }

        ImageLoader service = getImageLoaderByRequest(request);
        service.exec(request, listener);
        return true;
    }

    /**
     * Returns null on bad input or an uninitialized environment, and otherwise the built request,
     * which can later be passed to discard with the same listener. Any URL that isNetworkUrl
     * rejects, such as a file path, becomes a LocalImageRequest; this overload never builds an
     * asset request.
     */
    public BaseImageRequest loadImage(String url, int requireContentType, ImageDownloadListener listener) {
        BaseImageRequest request = null;
        if (TextUtils.isEmpty(url) || listener == null) {
            return request;
        }

        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return request;
        }

        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url)
                    .setContentType(requireContentType)
                    .build();
        } else {
            request = new LocalImageRequest.Builder(url)
                    .setContentType(requireContentType)
                    .build();
        }

        ImageLoader service = getImageLoaderByRequest(request);
        service.exec(request, listener);
        return request;
    }

    /**
     * Blocks on the chosen loader's syncRequire and always asks for plain TYPE_IMAGE content.
     * Returns null for a null or empty URL or an uninitialized environment.
     */
    public DownloadContent loadImageSync(String url) {
        DownloadContent downloadContent = null;
        if (url == null || url.length() == 0) {
            return downloadContent;
        }

        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return downloadContent;
        }

        BaseImageRequest request;
        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url)
                    .setContentType(DownloadContent.TYPE_IMAGE)
                    .build();
        } else {
            request = new LocalImageRequest.Builder(url)
                    .setContentType(DownloadContent.TYPE_IMAGE)
                    .build();
        }

        ImageLoader service = getImageLoaderByRequest(request);
        downloadContent = service.syncRequire(request);
        return downloadContent;
    }

    /**
     * Same as the URL overload, but keeps the caller's request, so its content type and other
     * settings are used as given.
     */
    public DownloadContent loadImageSync(BaseImageRequest request) {
        DownloadContent downloadContent = null;
        if (request == null) {
            return downloadContent;
        }

        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return downloadContent;
        }

        ImageLoader service = getImageLoaderByRequest(request);
        downloadContent = service.syncRequire(request);
        return downloadContent;
    }

    /**
     * Routing uses the same type checks as loading, so the abort reaches the loader that received
     * the request as long as its Starman flag has not changed. Returns true once abort has been
     * called.
     */
    public boolean discard(BaseImageRequest request, ImageDownloadListener listener) {
        if (request == null || listener == null) {
            return false;
        }

        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }
        ImageLoader service = getImageLoaderByRequest(request);
        service.abort(request, listener);
        return true;
    }

    /**
     * Both options are set before start, so they apply from the first URL. Returns null only when
     * the environment is not initialized.
     */
    public PreloadTask preloadImage(ArrayList<String> urls, MultiImageDownloadListener multiImageDownloadListener, boolean loadToMemCacheAsBitmap, boolean interruptIfPartialFailed) {
        PreloadTask preloadTask = null;
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return preloadTask;
        }
        preloadTask = new PreloadTask(urls, multiImageDownloadListener);
        preloadTask.loadToMemCache(loadToMemCacheAsBitmap);
        preloadTask.interruptIfPartialFailed(interruptIfPartialFailed);
        preloadTask.start();
        return preloadTask;
    }

    /**
     * preloads without loading into the memory cache and without interrupting on partial failure
     */
    public PreloadTask preloadImage(ArrayList<String> urls, MultiImageDownloadListener multiImageDownloadListener) {
        return preloadImage(urls, multiImageDownloadListener, false, false);
    }

    public void setEnableStarman(boolean enableStarman) {
        isEnableStarman = enableStarman;
    }

    public boolean isEnableStarman() {
        return isEnableStarman;
    }

}
