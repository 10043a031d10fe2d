/*
 * Warms the video proxy's cache for a URL by reading the proxy stream on a new thread and
 * discarding the bytes. It stops when the proxy reports the target percentage, the stream ends, a
 * stop is requested or an error occurs. The callback then gets done or interrupted. A static map,
 * created on the first start call, holds one stop flag per running URL and is shared by callers
 * and worker threads.
 */
package com.dianping.videoview.utils;

import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.cache.CacheListener;
import com.dianping.videoview.cache.HttpProxyCacheServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PreCacheVideoUtils {

    private static final String TAG = "PreCacheVideo";

    /**
     * Maps a URL to its stop flag; a key is present while a pre-cache thread for that URL runs.
     * Synchronized, as the callers and the pre-cache threads use it at once.
     */
    private static Map<String, Boolean> threadStateMap;

    /**
     * Read chunk size, 8 KiB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    public static void preCacheVideo(final String url) {
        preCacheVideo(url, null);
    }

    public static void preCacheVideo(final String url, final PreCacheVideoCallback callback) {
        // A target of 100 percent stops only at a full cache, end of stream, stop request or
        // error.
        preCacheVideo(url, callback, 100);
    }

    public static void preCacheVideo(final String url, final PreCacheVideoCallback callback, int targetPercents) {
        // Until the first start, stop does nothing and isVideoPreCaching returns false.
        if (threadStateMap == null) {
            threadStateMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
        }
        // Starting a URL that is still running resets its flag to false and adds a second thread
        // on the same entry; whichever thread ends first removes it.
        threadStateMap.put(url, false);
        new Thread(new PreCacheVideoRunnable(url, callback, targetPercents)).start();
    }

    public static void stopPreCacheVideo(String url) {
        if (threadStateMap != null) {
            // Checked and set under the map's lock, so a thread that ends in between leaves no
            // stale entry behind.
            synchronized (threadStateMap) {
                if (threadStateMap.keySet().contains(url)) {
                    threadStateMap.put(url, true);
                }
            }
        }
    }

    public static boolean isVideoPreCaching(String url) {
        if (threadStateMap != null) {
            return threadStateMap.keySet().contains(url);
        }
        return false;
    }

    private static class PreCacheVideoRunnable implements Runnable, CacheListener {

        private String videoUrl;

        private PreCacheVideoCallback callback;

        private int targetPercent;

        /**
         * Set by onCacheAvailable when the proxy reports enough progress; the read loop checks it
         * after each chunk.
         */
        private boolean targetSatisfied;

        public PreCacheVideoRunnable(String url, PreCacheVideoCallback cb, int target) {
            this.videoUrl = url;
            this.callback = cb;
            this.targetPercent = target;
            this.targetSatisfied = false;
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            // With a target of 30, a report of 35 sets the flag and the loop breaks after its next
            // read.
            if (percentsAvailable >= targetPercent) {
                targetSatisfied = true;
            }
            Log.d(TAG, "percentsAvailable=" + percentsAvailable + " cacheFile=" + cacheFile.getAbsolutePath() + " url=" + url);
        }

        @Override
        public void run() {
            HttpProxyCacheServer proxy = IMVideoEnvironment.getInstance().getVideoProxy();
            // A fully cached URL reports done at once without opening a connection, whatever the
            // target.
            targetSatisfied = proxy.isCached(videoUrl);
            if (targetSatisfied) {
                if (callback != null) {
                    callback.onPreCacheDone(videoUrl);
                }
                threadStateMap.remove(videoUrl);
                return;
            }
            // Registered before the stream opens, so progress from this download reaches
            // onCacheAvailable.
            proxy.registerCacheListener(this, videoUrl);
            InputStream is = null;
            try {
                URL url = new URL(proxy.getProxyUrl(videoUrl));
                is = url.openStream();
                byte[] byteChunk = new byte[DEFAULT_BUFFER_SIZE];
                while (is.read(byteChunk, 0, byteChunk.length) != -1) {
                    // Checks run only after a read returns, so a stop or a met target takes effect
                    // once the next chunk arrives.
                    if (targetSatisfied || threadStateMap.get(videoUrl)) {
                        break;
                    } else {
                        Log.d(TAG, "PreCaching");
                    }
                }
                // The stop flag decides the outcome; reaching the target or the end of stream
                // counts as done.
                if (threadStateMap.get(videoUrl)) {
                    if (callback != null) {
                        callback.onPreCacheInterrupted(videoUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onPreCacheDone(videoUrl);
                    }
                }
                // The finally block still runs after this return, removing the map entry and
                // unregistering the listener.
                return;
            } catch (Exception e) {
                Log.d(TAG, "Failed while reading bytes from " + videoUrl);
                if (callback != null) {
                    callback.onPreCacheInterrupted(videoUrl);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                // Once the entry is removed, isVideoPreCaching returns false and later stop calls
                // do nothing.
                threadStateMap.remove(videoUrl);
                proxy.unregisterCacheListener(PreCacheVideoRunnable.this);
            }
        }
    }


    public interface PreCacheVideoCallback {

        void onPreCacheDone(String url);

        void onPreCacheInterrupted(String url);

    }
}
