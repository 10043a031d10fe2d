/*
 * Runs an HTTP server on a system-chosen loopback port that a player reads videos through. The
 * constructor binds the socket and starts one thread that accepts connections and hands each to a
 * pool of eight workers. A worker parses the GET, decodes the path back into the source url and
 * passes the socket to that url's HttpProxyCache. getCache creates one cache per url and keeps it
 * in caches until forceTerminateCacheByUrl or shutdown removes it. Listeners are registered per
 * url and reached through one forwarding listener per cache.
 */
package com.dianping.videoview.cache;

import android.content.Context;

import com.dianping.videoview.cache.file.FileCache;
import com.dianping.videoview.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local http server in front of video urls: the player is given
 * http://127.0.0.1:port/<encoded url>, and the server answers from a file cache that it fills
 * from the network as the player reads (see {@link HttpProxyCache}). Cached files live in the
 * app's cache folder "video-cache", one per url.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";

    private final File cacheRoot;
    private final ServerSocket serverSocket;
    private final int port;
    private final Thread waitConnectionThread;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private final Map<String, HttpProxyCache> caches = new ConcurrentHashMap<>();
    private final Map<String, CopyOnWriteArrayList<CacheListener>> listeners = new ConcurrentHashMap<>();

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            // The pool already exists from its field initializer, so it is stopped before the
            // constructor fails.
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        waitConnectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequest();
            }
        }, "VideoProxyServer");
        waitConnectionThread.start();
    }

    /**
     * The url the player should open for url; urls already cached completely are still served
     * through the proxy, from the file.
     */
    public String getProxyUrl(String url) {
        return String.format("http://%s:%d/%s", PROXY_HOST, port, ProxyCacheUtils.encode(url));
    }

    public boolean isCached(String url) {
        return FileCache.isCached(cacheFile(url));
    }

    /**
     * Listeners are keyed by the exact source url string, which must match the decoded url that
     * getCache receives; a listener already in the list is not added twice.
     */
    public void registerCacheListener(CacheListener listener, String url) {
        CopyOnWriteArrayList<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.addIfAbsent(listener);
    }

    /**
     * Removes the listener from every url it was registered for.
     */
    public void unregisterCacheListener(CacheListener listener) {
        for (CopyOnWriteArrayList<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Stops caching url, closing its file.
     */
    public void forceTerminateCacheByUrl(String url) {
        HttpProxyCache cache = caches.remove(url);
        if (cache != null) {
            cache.shutdown();
        }
    }

    /**
     * Ends each cache, then stops accepting. Interrupting alone does not unblock
     * ServerSocket.accept; closing the socket makes the blocked accept throw, which ends
     * waitForRequest. Pool shutdown lets tasks already running finish.
     */
    public void shutdown() {
        for (String url : caches.keySet()) {
            forceTerminateCacheByUrl(url);
        }
        waitConnectionThread.interrupt();
        try {
            if (!serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error shutting down proxy server", e);
        }
        socketProcessor.shutdown();
    }

    private File cacheFile(String url) {
        // The hex MD5 of the url gives a fixed 32-character name, so the same url maps to the same
        // file across runs.
        return new File(cacheRoot, ProxyCacheUtils.computeMD5(url));
    }

    private void waitForRequest() {
        try {
            // In practice the loop ends when accept throws, which happens once shutdown closes
            // serverSocket.
            while (!Thread.currentThread().isInterrupted()) {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            }
        } catch (IOException e) {
            Log.d(TAG, "proxy server stopped: " + e.getMessage());
        }
    }

    private void processSocket(Socket socket) {
        try {
            GetRequest request = GetRequest.read(socket.getInputStream());
            String url = ProxyCacheUtils.decode(request.uri);
            // processRequest runs on this pool thread, and the finally block closes the socket
            // after it returns or throws.
            getCache(url).processRequest(request, socket);
        } catch (Exception e) {
            Log.e(TAG, "Error processing request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Synchronized so that two first requests for the same url share one cache instead of each
     * opening the same file.
     */
    private synchronized HttpProxyCache getCache(final String url) throws ProxyCacheException {
        HttpProxyCache cache = caches.get(url);
        if (cache == null) {
            HttpUrlSource source = new HttpUrlSource(url);
            File file = cacheFile(url);
            // A completed file takes its length from disk without any network access; otherwise
            // source.length() may issue a HEAD request.
            int length = FileCache.isCached(file) ? (int) file.length() : source.length();
            cache = new HttpProxyCache(source, new FileCache(file, length));
            // The forwarder looks up the url's listeners on every event, so listeners registered
            // after the cache was created are still notified.
            cache.registerCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String sourceUrl, int percentsAvailable) {
                    CopyOnWriteArrayList<CacheListener> list = listeners.get(url);
                    if (list != null) {
                        for (CacheListener listener : list) {
                            listener.onCacheAvailable(cacheFile, sourceUrl, percentsAvailable);
                        }
                    }
                }
            });
            caches.put(url, cache);
        }
        return cache;
    }
}
