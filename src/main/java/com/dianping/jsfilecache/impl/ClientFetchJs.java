/*
 * Fetches JavaScript for "key" URIs through PicassoJSCacheManager, using the URI host plus path as
 * the cache key. It records each in-flight request id against its callback so the request can be
 * cancelled. There is one exception: in a debuggable app, when the cached flag "get_js_by_ip" is
 * "true" and the key starts with "MTAPicassoJS", the JS name is taken from the key and fetched
 * over HTTP from a cached IP on port 9999 through HttpFetchJs. The requests map is shared by
 * fetchJsAsync, the completion callbacks, abort and abortAll. There is one shared instance.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.cache.DPCache;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.jsfilecache.FetchJsHelper;
import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClientFetchJs implements IFetchJs {

    /**
     * Holds one request id per callback instance. Reusing a callback for a second fetch overwrites
     * its earlier id.
     */
    Map<FetchCallBack, String> requests = new HashMap<FetchCallBack, String>();

    private ClientFetchJs() {

    }

    public static ClientFetchJs getInstance() {
        return ClientFetchJsInnerClass.clientFetchJs;
    }

    @Override
    public String fetchJsSync(Uri uri) {
        // Always returns null; this fetcher only works asynchronously.
        return null;
    }

    @Override
    public void fetchJsAsync(Uri uri, final FetchCallBack callBack) {
        if (uri == null) {
            if (callBack != null) {
                callBack.error("scheme is null");
            }
            return;
        }
        final String key = uri.getHost() + uri.getPath();
        if (TextUtils.isEmpty(key)) {
            if (callBack != null) {
                callBack.error("scheme is null");
            }
            return;
        }


        // All three conditions must hold to take the IP route; otherwise the cache manager branch
        // runs.
        if (FetchJsHelper.getInstance().isDebug() && "true".equals(DPCache.getInstance().getString("get_js_by_ip", "DPPOS_Picasso", 31539600000L, false)) && key.startsWith("MTAPicassoJS")) {//支持IP的请求
            String[] paths = key.split("\\/");
            if (paths.length >= 2) {
                String[] jsKey = paths[paths.length - 1].split("-");
                if (jsKey.length >= 2) {
                    String picassoIP = DPCache.getInstance().getString("picasso_ip", "DPPOS_Picasso", 31539600000L, false);
                    String jsNameKey = jsKey[0];
                    Uri fetchJsContentUri = Uri.parse(String.format("http://%s:9999?jsname=%s", picassoIP, jsNameKey));
                    // This route never records a request id, so abort and abortAll cannot cancel
                    // it.
                    HttpFetchJs.getInstance().fetchJsAsync(fetchJsContentUri, callBack);
                } else {
                    callBack.error("get jsContetn by IP error");

                }
            } else {
                callBack.error("get jsContetn by IP error");
            }
        } else {
            // Uses CacheType.CRITICAL. The request id returned here is stored with putRequest once
            // fetchJs returns.
            String requestId = PicassoJSCacheManager.instance().fetchJs(new String[]{key}, CacheType.CRITICAL, new PicassoJSCacheManager.FetchJSCallback() {
                @Override
                public void onFinished(String requestId, PicassoJSModel picassoJSModel) {
                    if (callBack != null) {
                        try {
                            // Empty content counts as a failure, so fetch is only called with
                            // non-empty text.
                            if (TextUtils.isEmpty(picassoJSModel.js.get(key))) {
                                callBack.error("result is null");
                            } else {
                                callBack.fetch(picassoJSModel.js.get(key));
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by the callback are printed and swallowed. The
                            // finally block removes the request entry either way.
                            e.printStackTrace();
                        } finally {
                            freeRequest(callBack);
                        }
                    }
                }

                @Override
                public void onFailed(String requestId, String err) {
                    if (callBack != null) {
                        try {
                            callBack.error(err);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            freeRequest(callBack);
                        }
                    }
                }
            });

            putRequest(callBack, requestId);
        }

    }

    private void putRequest(FetchCallBack callBack, String requestId) {
        if (requests != null) {
            requests.put(callBack, requestId);
        }
    }

    /**
     * Cancels the callback's request id with the cache manager and removes the entry. It is also
     * called after a fetch completes, so cancelFetchedRequest runs on finished requests as well.
     * For an unknown callback only the remove happens.
     */
    private void freeRequest(FetchCallBack callBack) {
        if (requests != null && requests.size() > 0) {
            String requestId = requests.get(callBack);
            if (requestId != null) {
                PicassoJSCacheManager.instance().cancelFetchedRequest(requestId);
            }
            requests.remove(callBack);
        }
    }

    @Override
    public void abort(FetchCallBack callBack) {
        freeRequest(callBack);
    }

    @Override
    public void abortAll() {
        // Removing through the iterator lets entries be deleted during the loop without a
        // ConcurrentModificationException.
        if (requests != null && requests.size() > 0) {
            Iterator<Map.Entry<FetchCallBack, String>> it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<FetchCallBack, String> item = it.next();
                String requestId = item.getValue();
                PicassoJSCacheManager.instance().cancelFetchedRequest(requestId);
                it.remove();
            }
        }
    }

    /**
     * Creates the instance the first time getInstance touches this class.
     */
    static class ClientFetchJsInnerClass {
        static ClientFetchJs clientFetchJs = new ClientFetchJs();
    }
}
