/*
 * Serves a WebView's resource requests from an offline cache tied to registered scopes, and
 * forwards scope registration to ServiceWorkerManager. setCurrentUrl must supply the page url
 * first, since getOffResponse and register both give up while it is empty. getOffResponse takes
 * the first config that matches the request and the page, then tries a valid cached file, and
 * otherwise downloads through Retrofit. A fully read download is written to the cache when its
 * stream closes. Reads of a cached file hold a per-key guard in ResourceRWGuarder, which
 * LocalOffStream releases on close.
 */
package com.dianping.titans.service;

import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per webview service worker.
 */
public final class ServiceWorker {

    /**
     * Only scopes whose parsed scheme equals one of these may register.
     */
    private static final String[] WORKER_SCHEMES = new String[]{"https"};

    /**
     * Volatile, so a url set on one thread is visible to another thread calling getOffResponse or
     * register.
     */
    private volatile String mCurrentUrl;

    public void setCurrentUrl(String url) {
        this.mCurrentUrl = url;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Serves the url from the offline cache, or downloads it and caches it on close.
     * Returns null when no matching config applies.
     */
    public OffResponse getOffResponse(final String url) {
        // Stays null on every early return. An exception also yields null, except in debug builds,
        // where it is rethrown.
        OffResponse ret;
        try {
            // Before Lollipop (API 21), with an empty request url, or before the page url is
            // known, the method returns null so the request goes elsewhere.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TextUtils.isEmpty(url) || TextUtils.isEmpty(mCurrentUrl)) {
                return null;
            }

            // A remote switch that defaults to true and turns off the whole offline path.
            boolean isUsingTitansOffline = KNBConfig.getBooleanConfig("switch_using_offline", true);
            if (!isUsingTitansOffline) {
                return null;
            }

            // pair.first is the matching scope and pair.second its rule. Both the request and the
            // page url take part in the lookup.
            final Pair<String, ServiceConfig> pair = ServiceWorkerManager.getInstance().getFirstMatchedConfig(url, mCurrentUrl);
            if (pair == null) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.d("knb_sw", "gor url: " + url + " no matched config");
                }
                return null;
            }
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "gor url: " + url + " scope: " + pair.first + " config: " + pair.second);
            }
            final ServiceConfig config = pair.second;
            // A matched exclude rule bypasses offline handling just as no match does.
            if (config.isExclude()) {
                return null;
            }

            // The scope visit is recorded before it is known whether a cached copy exists.
            CacheManager.getInstance().visitScope(pair.first);
            ret = new OffResponse();
            // These are defaults for the cache path. On download, errMsg is replaced by the HTTP
            // message or by "unknown".
            ret.encoding = "UTF-8";
            ret.errMsg = "Cache OK";

            String mime = config.getMime();
            if (TextUtils.isEmpty(mime)) {
                mime = Util.getDefaultMime(url);
            }
            ret.mime = mime;
            ret.scope = pair.first;

            // Cache first, network only on a miss. A failed download still returns ret, holding
            // whatever fields were filled before the failure.
            if (!getCacheResponse(url, config, ret)) {
                downloadOffResponse(url, config, ret);
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
            ret = null;
        }

        return ret;
    }

    /**
     * Returns true only when ret was filled from a cached file. The key depends on noQuery, and
     * the scope comes from config.scope.
     */
    private boolean getCacheResponse(String url, ServiceConfig config, OffResponse ret) {
        final String key = FileUtil.getCacheKey(url, config.isNoQuery());
        final String scope = config.scope;
        final CacheManager cm = CacheManager.getInstance();
        CacheInfo info = cm.getCacheInfo(scope, key);
        // cached data
        if (info != null && config.isValid(info)) {
            boolean locked = false;
            try {
                File f = new File(FileUtil.getScopeDir(scope), key);
                // The file must exist and the read guard for this key must be granted. Otherwise
                // the entry is dropped below.
                if (f.exists() && ResourceRWGuarder.checkAndSetRead(key, true)) {
                    locked = true;
                    info.hitCount++;
                    cm.saveCacheInfo(info);
                    // Precedence: cached response headers first, then config headers override
                    // them, and defaults are used only when both are empty. The offline marker is
                    // put last, so it replaces any header of the same name.
                    Map<String, String> headers = new HashMap<>();
                    headers.putAll(info.headers);
                    Map<String, String> configHeaders = config.getHeaders();
                    if (configHeaders != null) {
                        headers.putAll(configHeaders);
                    }
                    if (headers.isEmpty()) {
                        headers.putAll(Util.getDefaultHeaders(url));
                    }
                    headers.put("x-titansx-link", "offline");
                    ret.headers = headers;
                    // From here LocalOffStream owns the read guard and releases it on close.
                    ret.data = new LocalOffStream(f);
                    ret.err = 200;
                    ret.size = f.length();

                    return true;
                }
                // Reached when the file is missing or the guard was refused. The stale metadata is
                // removed so later lookups miss.
                cm.removeCacheInfo(scope, key);
            } catch (Throwable e) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.e("knb_sw", null, e);
                }
                // If the guard was taken before the failure, it is released so the key is not left
                // marked as being read.
                ret.data = null;
                if (locked) {
                    ResourceRWGuarder.checkAndSetRead(key, false);
                }
            }
        }
        return false;
    }

    /**
     * Uses Retrofit's blocking execute(), so it runs on the caller's thread. ret.err and
     * ret.errMsg are set for any status, but headers, size and data are set only when a body
     * exists.
     */
    private void downloadOffResponse(final String url, final ServiceConfig config, OffResponse ret) {
        final Map<String, String> headers = new HashMap<>();
        InputStream networkStream = null;
        long stamp = -1;
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        try {
            Retrofit retrofit = manager.getRetrofit();
            Response<ResponseBody> response = retrofit.create(Api.class).load(url).execute();
            ret.err = response.code();
            String errMsg = response.message();
            if (errMsg == null) {
                errMsg = "unknown";
            }
            ret.errMsg = errMsg;
            ResponseBody body = response.body();
            if (body != null) {
                // The stamp taken when the body arrives becomes the cache entry's start time for
                // isValid().
                stamp = SntpClock.currentTimeMillis();
                // Response headers go into a map, so a repeated header name keeps only its last
                // value.
                List<Header> mimHeaders = response.headers();
                if (mimHeaders != null) {
                    for (Header header : mimHeaders) {
                        headers.put(header.getName(), header.getValue());
                    }
                }
                Map<String, String> configHeaders = config.getHeaders();
                if (configHeaders != null) {
                    headers.putAll(configHeaders);
                }
                if (headers.isEmpty()) {
                    headers.putAll(Util.getDefaultHeaders(url));
                }
                ret.headers = headers;
                networkStream = body.source();
                ret.size = body.contentLength();
            }
        } catch (Throwable e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "retrofitDownload", e);
            }
            // Any failure leaves ret.data unset.
            networkStream = null;
        }

        // has network data: wrap the stream and write the cache when it is closed after a full read
        if (networkStream != null) {
            // Only 2xx bodies are wrapped for caching, and other statuses pass their body straight
            // through.
            if (ret.err >= 200 && ret.err < 300) {
                final long cacheStamp = stamp;
                final String scope = config.scope;
                final boolean noQuery = config.noQuery;
                // The listener gets whether the stream was read to the end, plus the buffered
                // bytes. The CacheInfo is built once here and shares the headers map given to ret.
                ret.data = new SWInputStream(networkStream, null, new SWInputStream.OnCloseListener() {
                    CacheInfo cacheInfo = new CacheInfo.Builder().scope(scope).url(url, noQuery)
                            .headers(headers).stamp(cacheStamp).build();

                    @Override
                    public void onClose(boolean readOver, ByteArrayOutputStream cache) {
                        // A partial read writes nothing, so a truncated body is never cached.
                        // hitCount starts at 1 because this download already served a request.
                        if (readOver) {
                            cacheInfo.hitCount++;
                            OffResManager.write2cacheWithCloseStream(new ByteArrayInputStream(cache.toByteArray()),
                                    cacheInfo);
                        }
                    }
                });
            } else {
                ret.data = networkStream;
            }
        }
    }

    public void register(String scope, String urlConfig, IRegisterListener listener) {
        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_INNER, "main doc null");
            }
            return;
        }

        // The scope must be a plain string prefix of the current page url, on the same origin.
        if (TextUtils.isEmpty(scope) || !mCurrentUrl.startsWith(scope) || !isSameOrigin(scope, mCurrentUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_SCOPE, "scope illegal");
            }
            return;
        }

        if (TextUtils.isEmpty(urlConfig)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_CONFIG_URL, "configure url empty");
            }
            return;
        }

        try {
            Uri uri = Uri.parse(scope);
            String scheme = uri.getScheme();
            boolean contain = false;
            // An exact, case-sensitive comparison, so a scope written with an upper-case scheme is
            // refused.
            for (String s : WORKER_SCHEMES) {
                if (s.equals(scheme)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                if (listener != null) {
                    listener.onResult(scope, IRegisterListener.ERR_SCHEME, "scheme forbidden");
                }
                return;
            }
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            manager.register(scope, urlConfig, listener);
        } catch (Exception e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "register, err", e);
            }
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_INNER, e.getMessage());
            }
        }
    }

    private static boolean isSameOrigin(String a, String b) {
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        return !TextUtils.isEmpty(ua.getHost())
                && TextUtils.equals(ua.getScheme(), ub.getScheme())
                && TextUtils.equals(ua.getHost(), ub.getHost())
                && ua.getPort() == ub.getPort();
    }

    /**
     * Only an empty scope is refused here. No prefix, origin or scheme check is applied as in
     * register.
     */
    public void unregister(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return;
        }

        ServiceWorkerManager.getInstance().unregister(scope);
    }

    /**
     * ERR_INNER is negative for internal errors, and the positive codes name the failed check.
     */
    public interface IRegisterListener {

        int ERR_SUCCEED = 0;
        int ERR_INNER = -1;
        int ERR_SCOPE = 1;
        int ERR_CONFIG_URL = 2;
        int ERR_SCHEME = 3;
        int ERR_CONFIG_EMPTY = 4;

        void onResult(String scope, int code, String errMsg);
    }

    /**
     * A file stream over a cached resource that gives back the key's read guard when closed, using
     * the file name as the key.
     */
    private static class LocalOffStream extends FileInputStream {
        File file;

        /**
         * Ensures the guard is released once even if close() is called repeatedly.
         */
        AtomicBoolean read = new AtomicBoolean(false);

        LocalOffStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (read.compareAndSet(false, true)) {
                ResourceRWGuarder.checkAndSetRead(file.getName(), false);
            }
        }
    }
}
