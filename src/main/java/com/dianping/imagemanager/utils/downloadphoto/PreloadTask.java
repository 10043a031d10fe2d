/*
 * Loads a list of urls strictly one at a time through the shared image loader and is itself the
 * listener of each request, so the next url starts only once the current one succeeds or fails.
 * index and failed count progress, current holds the request in flight so callbacks for any other
 * request are ignored, and canceled stops the chain. Set the options before start, since next
 * reads loadToMemCache for each url.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.loader.GenericImageLoader;

import java.util.ArrayList;

/**
 * Loads a list of urls one after another into the caches and reports each to a
 * {@link MultiImageDownloadListener}. It can stop at the first failure, and be cancelled.
 */
public class PreloadTask implements ImageDownloadListener {

    private final ArrayList<String> urls;
    private final MultiImageDownloadListener listener;
    private boolean loadToMemCache;
    private boolean interruptIfPartialFailed;
    private int index;
    private int failed;
    private boolean canceled;
    private BaseImageRequest current;

    public PreloadTask(ArrayList<String> urls, MultiImageDownloadListener listener) {
        // A null list is treated as empty, so start reports finished with 0 of 0 at once.
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.listener = listener;
    }

    /**
     * Whether the images are decoded into the memory cache or only downloaded to disk.
     */
    public void loadToMemCache(boolean loadToMemCache) {
        this.loadToMemCache = loadToMemCache;
    }

    public void interruptIfPartialFailed(boolean interrupt) {
        this.interruptIfPartialFailed = interrupt;
    }

    public void start() {
        index = 0;
        failed = 0;
        next();
    }

    public void cancel() {
        canceled = true;
        if (current != null) {
            GenericImageLoader.getInstance().discard(current, this);
            current = null;
        }
    }

    private void next() {
        if (canceled) {
            return;
        }
        if (index >= urls.size()) {
            if (listener != null) {
                listener.onDownloadFinished(urls.size(), failed);
            }
            return;
        }
        // Content type 0 decodes a bitmap; 3 stops at the raw file.
        current = GenericImageLoader.getInstance().loadImage(urls.get(index), loadToMemCache ? 0 : 3, this);
        // A request the loader won't give back counts as a failure at once, which still advances
        // index and moves on.
        if (current == null) {
            onDone(false);
        }
    }

    private void onDone(boolean succeed) {
        String url = urls.get(index);
        index++;
        if (!succeed) {
            failed++;
        }
        current = null;
        if (listener != null) {
            listener.onDownloadProgress(url, succeed, index, urls.size());
        }
        if (!succeed && interruptIfPartialFailed) {
            if (listener != null) {
                // Every url not yet tried is counted as failed too: with 5 urls where only the
                // third fails, failed is 1 and index is 3, giving 1 + 5 - 3 = 3.
                listener.onDownloadFinished(urls.size(), failed + urls.size() - index);
            }
            return;
        }
        next();
    }

    @Override
    public void onDownloadStarted(BaseImageRequest request) {
    }

    @Override
    public void onDownloadCanceled(BaseImageRequest request) {
    }

    @Override
    public void onDownloadFailed(BaseImageRequest request, DownloadContent content) {
        // Only the request in flight counts; after cancel current is null, so late callbacks are
        // dropped.
        if (request == current) {
            onDone(false);
        }
    }

    @Override
    public void onDownloadProgress(BaseImageRequest request, int len, int total) {
    }

    @Override
    public void onDownloadSucceed(BaseImageRequest request, DownloadContent content) {
        if (request == current) {
            onDone(true);
        }
    }
}
