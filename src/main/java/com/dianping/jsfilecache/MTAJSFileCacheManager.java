/*
 * Wraps PicassoJSCacheManager so callers can fetch JavaScript either by group name or by single
 * file name. initJsFileCache hands a context and MApiService to PicassoJSCacheManager.init, and
 * the fetch methods call PicassoJSCacheManager.instance(). Each fetch adapts the manager's
 * FetchJSCallback to MTAFetchPicassoJSFileCallback. On success it passes on only the js entry
 * looked up by the requested name; on failure it forwards the error string. Most methods take an
 * MTAFetchPicassoJSGroupReqCallback, which just carries the file callback. One overload takes the
 * file callback directly.
 */
package com.dianping.jsfilecache;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;

public class MTAJSFileCacheManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed object.
     */
    private static volatile MTAJSFileCacheManager instance = null;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static MTAJSFileCacheManager getInstance() {
        if (instance == null) {
            synchronized (MTAJSFileCacheManager.class) {
                if (instance == null) {
                    instance = new MTAJSFileCacheManager();
                }
            }
        }
        return instance;
    }

    public static void initJsFileCache(Context context, MApiService mApiService) {
        PicassoJSCacheManager.init(context, mApiService);
    }

    private MTAJSFileCacheManager() {
    }

    /**
     * The constructor is package-private, so only code in this package can wrap a callback.
     * Outside code can only read it back through getCallback.
     */
    public static class MTAFetchPicassoJSGroupReqCallback {
        MTAFetchPicassoJSFileCallback mFetchJSCallback;

        MTAFetchPicassoJSGroupReqCallback(MTAFetchPicassoJSFileCallback FetchJSCallback) {
            mFetchJSCallback = FetchJSCallback;
        }

        public MTAFetchPicassoJSFileCallback getCallback() {
            return mFetchJSCallback;
        }

    }

    public interface MTAFetchPicassoJSFileCallback {
        void onFinished(String request, String filejs);

        void onFailed(String request, String err);
    }


    /**
     * Fetches with CacheType.DISABLED. On success the caller receives the model's js entry keyed
     * by the group name itself, not by a file inside the group. Nothing is called when jsCallBack
     * is null.
     */
    public void fetchJSFileGroupByName(final String jsgroupname, final MTAFetchPicassoJSGroupReqCallback jsCallBack) {
        PicassoJSCacheManager.instance().fetchJs(jsgroupname, CacheType.DISABLED, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String requestId, PicassoJSModel picassoJSModel) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFinished(requestId, picassoJSModel.js.get(jsgroupname));
                }

            }

            @Override
            public void onFailed(String requestId, String err) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFailed(requestId, err);
                }

            }
        });
    }


    /**
     * The return value is whatever fetchSingleJSInGroupSync returns. The callback, if the manager
     * invokes it, receives the js entry keyed by jsfilename.
     */
    public String getJSStringByName(String groupname, final String jsfilename, final MTAFetchPicassoJSGroupReqCallback jsCallBack) {
        String jsFileString = PicassoJSCacheManager.instance().fetchSingleJSInGroupSync(groupname, jsfilename, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String requestId, PicassoJSModel picassoJSModel) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFinished(requestId, picassoJSModel.js.get(jsfilename));
                }
            }

            @Override
            public void onFailed(String requestId, String err) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFailed(requestId, err);
                }

            }
        });
        return jsFileString;
    }

    public void fetchJSFileNotInGroup(final String jsfilename, final MTAFetchPicassoJSGroupReqCallback jsCallBack) {
        // A null or empty name returns without calling either callback method, so the caller gets
        // no signal at all.
        if (jsfilename == null || jsfilename.length() == 0) {
            return;
        }
        // The single name is wrapped in a one-element array so the array form of fetchJs can be
        // used, again with CacheType.DISABLED.
        String[] jsfilenameArray = {jsfilename};
        PicassoJSCacheManager.instance().fetchJs(jsfilenameArray, CacheType.DISABLED, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String requestId, PicassoJSModel picassoJSModel) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFinished(requestId, picassoJSModel.js.get(jsfilename));
                }

            }

            @Override
            public void onFailed(String requestId, String err) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFailed(requestId, err);
                }

            }
        });
    }


    /**
     * This overload lets the caller choose the CacheType and takes the file callback without the
     * group wrapper.
     */
    public void fetchJSFileNotInGroup(final String jsfilename, CacheType cacheType, final MTAFetchPicassoJSFileCallback jsCallBack) {
        if (jsfilename == null || jsfilename.length() == 0) {
            return;
        }
        String[] jsfilenameArray = {jsfilename};
        PicassoJSCacheManager.instance().fetchJs(jsfilenameArray, cacheType, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String requestId, PicassoJSModel picassoJSModel) {
                if (jsCallBack != null) {
                    jsCallBack.onFinished(requestId, picassoJSModel.js.get(jsfilename));
                }

            }

            @Override
            public void onFailed(String requestId, String err) {
                if (jsCallBack != null) {
                    jsCallBack.onFailed(requestId, err);
                }

            }
        });
    }

}
