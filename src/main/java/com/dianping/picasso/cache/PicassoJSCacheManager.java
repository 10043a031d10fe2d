/*
 * Fetches Picasso JS files and their data either through PicassoClient or through a network
 * channel, which is a DownloadInterface downloader or an MApiService, and serves cached copies
 * from PicassoCache where allowed. A caller runs one of the init methods first, then a fetch
 * method, which returns a random fetch id and later reports through FetchJSCallback with that id.
 * On the network path, each request object is stored in requestHolders with its callback and
 * parameters, and in requests under its fetch id. The completion callbacks look up the holder,
 * build a PicassoJSModel through handleSuccessResponse or handleFailResponse, and then drop both
 * entries.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoRequest;
import com.dianping.picasso.network.DownloadCallback;
import com.dianping.picasso.network.DownloadInterface;
import com.dianping.picasso.network.JSRequest;
import com.dianping.picasso.network.JSResponse;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheParameters;
import com.dianping.picassocache.PicassoCacheUtils;
import com.dianping.picassocache.PicassoJSContent;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassoclient.network.MApiDownloader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Singleton reached through instance(). It acts as the callback for both MApiService requests and
 * downloader requests, so every network response comes back to the maps held here.
 */
@Deprecated
public class PicassoJSCacheManager implements RequestHandler<MApiRequest, MApiResponse>, DownloadCallback {

    private static final String TAG = PicassoJSCacheManager.class.getSimpleName();
    /**
     * Application context set by the init methods; later used for environment headers, the user
     * agent and re-initialisation inside fetchJS.
     */
    private static Context appContext;
    private MApiService mMApiService;
    /**
     * Sent as the unionid header on network requests; nothing in this class changes it from its
     * initial value.
     */
    private static String mUnionId = "";

    private static final String PICASSO_JS_URL = "https://api.example/mapi/promotion/picassojs.bin";
    private static final String BETA_URL = "https://api-beta.example/mapi/promotion/picassojs.bin";
    /**
     * Built once by userAgent() and reused afterwards.
     */
    private static String userAgent = null;


    /**
     * Equal to PICASSO_JS_URL, so every fetchJs overload that uses it takes the PicassoClient
     * branch of fetchJS.
     */
    private static final String PICASSO_JS_URL_REAL = "https://api.example/mapi/promotion/picassojs.bin";

    /**
     * Maps each pending JSRequest or MApiRequest object to its holder; it is keyed by the request
     * object itself, so lookups depend on that object's equality.
     */
    private HashMap<Object, RequestHolder> requestHolders = new HashMap<>();

    /**
     * When set, fetchJS sends network requests through it instead of mMApiService.
     */
    private DownloadInterface downloader;

    private PicassoJSCacheManager() {
    }

    @Override
    public void onFinished(JSRequest request, JSResponse response) {
        // Responses for requests no longer held, because they already finished or were cancelled,
        // are ignored.
        RequestHolder requestHolder = requestHolders.get(request);
        if (requestHolder != null) {
            try {
                // The raw result is decrypted with MapiProtocol and parsed as a DPObject; an
                // exception in either step goes to the failure path with the exception message.
                byte[] bytes = MapiProtocol.decrypt(response.result);
                final DPObject dpObject = DPObject.createObject(bytes, 0, bytes.length);
                handleSuccessResponse(requestHolder, dpObject);
            } catch (Exception e) {
                e.printStackTrace();
                handleFailResponse(requestHolder, e.getMessage());
            }
            // Both maps are cleared after the callback, so the fetch id can no longer be cancelled
            // and the request can no longer be matched.
            requests.remove(requestHolder.fetchId);
            requestHolders.remove(request);
        }
    }

    @Override
    public void onFailed(JSRequest request, JSResponse response) {
        RequestHolder requestHolder = requestHolders.get(request);
        if (requestHolder != null) {
            // A failure can still reach the caller as success from cache when the holder's force
            // flag is set; see handleFailResponse.
            handleFailResponse(requestHolder, response.error);
            requests.remove(requestHolder.fetchId);
            requestHolders.remove(request);
        }
    }

    @Override
    public void onCanceled(JSRequest request) {
        RequestHolder requestHolder = requestHolders.get(request);
        if (requestHolder != null) {
            // Cancellation only forgets the request; the FetchJSCallback is not invoked.
            requests.remove(requestHolder.fetchId);
            requestHolders.remove(request);
        }
    }

    /**
     * Per-request state that links a network request back to its fetch id and caller.
     * fetchJSCallback is set to null once a cache-first result has been delivered, so the later
     * network response only updates the cache.
     */
    private class RequestHolder {
        Object request;
        String fetchId;
        PicassoCacheParameters picassoCacheParameters;
        FetchJSCallback fetchJSCallback;
        boolean force;
    }


    /**
     * Stores the service before delegating, so that init(context) hands it to PicassoClient as an
     * MApiDownloader and skips building a default service.
     */
    public static void init(Context context, final MApiService mapiService) {
        instance().mMApiService = mapiService;
        init(context);
    }

    /**
     * 使用 picassocache 需要先初始化
     */
    public static void init(Context context) {
        // A null context leaves everything uninitialised.
        if (context != null) {
            PicassoClient.instance().init(context);

            if (instance().mMApiService != null) {
                PicassoClient.instance().setDownloader(new MApiDownloader(instance().mMApiService));
            }
            appContext = context.getApplicationContext();
            PicassoCache.INSTANCE.init(appContext);

            // Without a supplied service, a default one is built. A provider with null tokens and
            // a User-Agent header is registered only if no provider is configured, and the network
            // layer is initialised only if it is not already.
            if (instance().mMApiService == null) {
                MApiServiceProvider provider = null;
                try {
                    provider = MApiServiceConfig.getProvider();
                } catch (Exception e) {

                }
                if (provider == null) {
                    MApiServiceProvider defaultProvider = new MApiServiceProvider() {
                        @Override
                        public String token() {
                            return null;
                        }

                        @Override
                        public String newToken() {
                            return null;
                        }

                        @Override
                        public List<NameValuePair> defaultHeaders() {
                            List<NameValuePair> headers = new ArrayList<NameValuePair>();
                            headers.add(new BasicNameValuePair("User-Agent", userAgent()));
                            return headers;
                        }
                    };
                    MApiServiceConfig.config(defaultProvider);
                }
                if (!NVGlobal.isInit()) {
                    NVGlobal.disableWns(true);
                    NVGlobal.init(context, 1, 200001, "picasso", false, new NVGlobal.UnionidCallback() {
                        @Override
                        public String unionid() {
                            return "";
                        }
                    });
                }
                instance().mMApiService = new DefaultMApiService(context);
            }
        }

    }

    /**
     * Switches to a custom downloader and clears any MApiService, so fetchJS uses the downloader
     * branch; PicassoClient is not initialised here.
     */
    public static void init(Context context, DownloadInterface downloader) {
        instance().downloader = downloader;
        instance().mMApiService = null;
        if (context != null) {
            appContext = context.getApplicationContext();
            PicassoCache.INSTANCE.init(appContext);
        }

    }

    /**
     * Results carry the fetch id returned by the fetch call, so callers can match them to their
     * requests.
     */
    public interface FetchJSCallback {
        void onFinished(String fetchId, PicassoJSModel picassoJSModel);

        void onFailed(String fetchId, String err);
    }

    /**
     * The holder class creates the single instance when it is first loaded.
     */
    private static class Inner {
        private static PicassoJSCacheManager sInstance = new PicassoJSCacheManager();
    }

    public static PicassoJSCacheManager instance() {
        return Inner.sInstance;
    }

    /**
     * Maps a fetch id to its pending network request object so that cancelFetchedRequest can find
     * it.
     */
    private HashMap<String, Object> requests = new HashMap<>();

    /**
     * Returns the fetch id. It returns an empty string when url or the callback is null, and null
     * when neither a group nor any files are given. The URL chooses between PicassoClient and the
     * network channel, and force and cacheFirst are read only on the network branch.
     */
    private String fetchJS(String url, String[] jsFiles, String group, CacheType cacheType, final FetchJSCallback jsCallback, boolean force, boolean cacheFirst,
                           String method, InputStream mApiFormInputStream) {
        if (url == null || jsCallback == null) {
            return "";
        }

        if (TextUtils.isEmpty(group) && (jsFiles == null || jsFiles.length == 0)) {
            NovaCodeLog.i(PicassoJSCacheManager.class, "参数错误 group和jsFiles都为null");
            return null;
        }

        String fetchId = UUID.randomUUID().toString();
        // An exact match on PICASSO_JS_URL routes to PicassoClient, which works from the group and
        // file list; cacheType, method and the form body are not used here.
        if (TextUtils.equals(url, PICASSO_JS_URL)) {
            final String callbackFetchId=fetchId;
            final PicassoRequestParameter param = new PicassoRequestParameter(group, null,
                    jsFiles == null ? null : new ArrayList<>(Arrays.asList(jsFiles)));
            Observable<PicassoJsResultModel> observable = Observable.just(param).flatMap(new Func1<PicassoRequestParameter, Observable<PicassoJsResultModel>>() {
                @Override
                public Observable<PicassoJsResultModel> call(PicassoRequestParameter parameter) {
                    return PicassoClient.instance().getPicassoJsWithParameters(param);
                }
            });
            // When called off the main thread, the subscription is moved onto the Android main
            // thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observable=observable.subscribeOn(AndroidSchedulers.mainThread());
            }
            Subscription subscription=observable.subscribe(new Action1<PicassoJsResultModel>() {
                        @Override
                        public void call(PicassoJsResultModel picassoJsResultModel) {
                            PicassoJSModel result=new PicassoJSModel();
                            result.js= (HashMap<String, String>) picassoJsResultModel.js;
                            jsCallback.onFinished(callbackFetchId, result);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A throwable with no message is reported as an empty string.
                            jsCallback.onFailed(callbackFetchId, ((throwable.getMessage()==null)?"":throwable.getMessage()));
                        }
                    });
            // Only a weak reference is kept. If the subscription has been garbage collected,
            // cancelFetchedRequest falls through to the request maps and finds nothing for this
            // id.
            subscriptionMap.put(fetchId, new WeakReference<>(subscription));
            return fetchId;
        } else {
            // Duplicate names are dropped before the cache parameters are built; a null array
            // becomes an empty one.
            jsFiles = removeDuplication(jsFiles);
            PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
            picassoCacheParameters.setJsGroup(group);
            picassoCacheParameters.setJsArray(jsFiles);
            // This header also supplies the picasso value used in the MApiService cache key below.
            HashMap<String, String> httpHeader = PicassoCache.INSTANCE.headerForParam(picassoCacheParameters);

            RequestHolder requestHolder = new RequestHolder();
            requestHolder.fetchId = fetchId;
            requestHolder.fetchJSCallback = jsCallback;
            requestHolder.force = force;
            requestHolder.picassoCacheParameters = picassoCacheParameters;

            // With cacheFirst, cached content is delivered at once if a group is named or if every
            // requested file is cached. For example, if files a and b are requested but only a is
            // cached, the map size 1 does not match 2, so the caller waits for the network. Once
            // the cached result is delivered, the callback is removed from the holder, while the
            // request still runs to update the cache.
            if (cacheFirst) {
                PicassoJSModel picassoJSModel = new PicassoJSModel();
                HashMap<String, String> jsFilesMap = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
                picassoJSModel.js = jsFilesMap;
                if (!TextUtils.isEmpty(picassoCacheParameters.getJsGroup()) || (picassoCacheParameters.getJsArray() != null && picassoCacheParameters.getJsArray().length == jsFilesMap.size())) {
                    jsCallback.onFinished(fetchId, picassoJSModel);
                    requestHolder.fetchJSCallback = null;
                }
            }

            // Cache headers are copied first, so the version, app id and union id entries
            // overwrite any keys with the same names.
            HashMap<String, String> headers = new HashMap<>();
            headers.putAll(httpHeader);
            headers.put("picasso-version", PicassoEnvironment.getPicassoEnvironment(appContext).picassoVersion);
            headers.put("appid", String.valueOf(PicassoEnvironment.getPicassoEnvironment(appContext).appID));
            headers.put("unionid", mUnionId);
            // The downloader takes priority over mMApiService, and only its requests get the
            // User-Agent header added here.
            if (downloader != null) {
                headers.put("User-Agent", userAgent());
                JSRequest jsRequest=new JSRequest();
                jsRequest.url=url;
                jsRequest.headers=headers;
                jsRequest.method=method;
                requestHolder.request = jsRequest;
                requestHolders.put(jsRequest, requestHolder);
                requests.put(fetchId, jsRequest);
                downloader.download(jsRequest, this);
            } else {
                if (mMApiService != null) {
                    BasicMApiRequest request = new BasicMApiRequest(url, method, mApiFormInputStream, cacheType, false, null);
                    List<NameValuePair> mapiHeaders = new ArrayList<NameValuePair>();
                    for (String key : headers.keySet()) {
                        mapiHeaders.add(new BasicNameValuePair(key, headers.get(key)));
                    }
                    request.addHeaders(mapiHeaders);
                    // The cache key joins the URL with the picasso header value, so different file
                    // sets fetched from one URL are cached separately.
                    request.setCackeKey(url + "_" + httpHeader.get("picasso"));
                    requestHolder.request = request;
                    requests.put(fetchId, request);
                    requestHolders.put(request, requestHolder);
                    mMApiService.exec(request, this);
                } else {
                    // With no channel configured, init(appContext) builds one, but this call
                    // itself sends no request.
                    if (appContext != null) {
                        init(appContext);
                    } else {
                        Log.e(TAG, "请调用init方法初始化网络通道");
                    }
                }
            }
        }

        return fetchId;
    }


    /**
     * Convenience form: no group, force and cache-first off, GET and no body.
     */
    public String fetchJS(String url, String[] fileName, CacheType cacheType, final FetchJSCallback jsCallback) {
        return fetchJS(url, fileName, null, cacheType, jsCallback, false, false, "GET", null);
    }

    public String fetchJS(String url, String[] fileName, final FetchJSCallback jsCallback) {
        return fetchJS(url, fileName, CacheType.DISABLED, jsCallback);
    }

    /**
     * The form fields become the request body through MApiFormInputStream, which only the
     * MApiService branch passes on.
     */
    public String fetchJS(String url, String method, String[] fileName, CacheType cacheType, final FetchJSCallback jsCallback, String... form) {
        return fetchJS(url, fileName, null, cacheType, jsCallback, false, false, method, new MApiFormInputStream(form));
    }

    public String fetchJs(String[] fileName, CacheType cacheType, final FetchJSCallback jsCallback) {
        // The force flag follows the cache type, but with this URL fetchJS takes the PicassoClient
        // branch, where force is not read.
        return fetchJS(PICASSO_JS_URL_REAL, fileName, null, cacheType, jsCallback, cacheType != CacheType.DISABLED, false, "GET", null);
    }

    public String fetchJs(String[] fileName, final FetchJSCallback jsCallback) {
        return fetchJS(PICASSO_JS_URL_REAL, fileName, null, CacheType.DISABLED, jsCallback, false, false, "GET", null);
    }

    public String fetchJs(String groupName, CacheType cacheType, final FetchJSCallback jsCallback) {
        return fetchJS(PICASSO_JS_URL_REAL, null, groupName, cacheType, jsCallback, cacheType != CacheType.DISABLED, false, "GET", null);
    }

    public String fetchJs(String[] fileName, CacheType cacheType, final FetchJSCallback jsCallback, boolean cacheFirst) {
        return fetchJS(PICASSO_JS_URL_REAL, fileName, null, cacheType, jsCallback, cacheType != CacheType.DISABLED, cacheFirst, "GET", null);
    }

    public String fetchJs(String groupName, CacheType cacheType, final FetchJSCallback jsCallback, boolean cacheFirst) {
        return fetchJS(PICASSO_JS_URL_REAL, null, groupName, cacheType, jsCallback, cacheType != CacheType.DISABLED, cacheFirst, "GET", null);
    }

    /**
     * Returns cached content for one file, or null when the name is null or the file is not
     * cached. On a miss with a callback, it also starts an asynchronous fetch that reports through
     * that callback.
     */
    public PicassoJSModel fetchJSSync(String name, FetchJSCallback jsCallback) {
        PicassoJSModel picassoJSModel = null;
        if (name != null) {
            String content = PicassoCacheUtils.INSTANCE.getSingleJS(name, null, true);
            if (TextUtils.isEmpty(content)) {
                if (jsCallback != null) {
                    fetchJs(new String[]{name}, CacheType.DISABLED, jsCallback);
                }
            } else {
                picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = new HashMap<String, String>();
                picassoJSModel.js.put(name, content);
            }
        }
        return picassoJSModel;
    }

    /**
     * An empty map from the cache counts as a miss: the method returns null and, given a callback,
     * starts a group fetch.
     */
    public PicassoJSModel fetchGroupSync(String groupName, FetchJSCallback jsCallback) {
        PicassoJSModel picassoJSModel = null;
        if (groupName != null) {
            PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
            picassoCacheParameters.setJsGroup(groupName);
            HashMap<String, String> fileContentMap = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
            if (fileContentMap.isEmpty()) {
                if (jsCallback != null) {
                    fetchJs(groupName, CacheType.DISABLED, jsCallback);
                }
            } else {
                picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = fileContentMap;
            }
        }
        return picassoJSModel;
    }

    /**
     * Returns the named file from the cached group. It returns null when the group cache is empty,
     * and an empty string when an argument is null or the group lacks the file; in those last two
     * cases a group fetch is started.
     */
    public String fetchSingleJSInGroupSync(String groupName, String jsName, FetchJSCallback jsCallback) {
        String result = null;
        if (groupName != null && jsName != null) {
            PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
            picassoCacheParameters.setJsGroup(groupName);
            HashMap<String, String> fileContentMap = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
            if (fileContentMap.isEmpty()) {
                if (jsCallback != null) {
                    fetchJs(groupName, CacheType.DISABLED, jsCallback);
                }
            } else {
                if (fileContentMap.containsKey(jsName)) {
                    result = fileContentMap.get(jsName);
                } else {
                    // With a null jsCallback, fetchJS returns early, so no fetch is started here.
                    fetchJs(groupName, CacheType.DISABLED, jsCallback);
                    result = "";
                }
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Weak references to PicassoClient subscriptions, keyed by fetch id.
     */
    private Map<String, WeakReference<Subscription>> subscriptionMap = new HashMap<String, WeakReference<Subscription>>();

    /**
     * A live subscription is unsubscribed. Otherwise the network request for the id is aborted or
     * cancelled on the channel that made it, and both map entries are removed. An unknown id
     * changes nothing.
     */
    public void cancelFetchedRequest(String uuid) {
        WeakReference<Subscription> wrSubscription = subscriptionMap.get(uuid);
        if (wrSubscription != null && wrSubscription.get() != null) {
            if (!wrSubscription.get().isUnsubscribed()) {
                wrSubscription.get().unsubscribe();
            }
        } else {
            Object request = requests.get(uuid);
            if (request instanceof MApiRequest && mMApiService != null) {
                mMApiService.abort((MApiRequest) request, this, true);
            } else if(request instanceof JSRequest && downloader!=null){
                downloader.cancel((JSRequest) request);
            }
            requests.remove(uuid);
            requestHolders.remove(request);
        }
    }

    /**
     * Reads the cache again for the request's parameters. With force set and at least one cached
     * file, the caller gets onFinished with the cached map instead of onFailed. A null callback,
     * which means a cache-first result was already delivered, gets nothing.
     */
    private void handleFailResponse(@NonNull RequestHolder requestHolder, String error) {
        String fetchId = requestHolder.fetchId;
        FetchJSCallback fetchJSCallback = requestHolder.fetchJSCallback;
        HashMap<String, String> jsFilesMap = PicassoCache.INSTANCE.getJSMapFromJSArray(requestHolder.picassoCacheParameters, null, false);
        if (fetchJSCallback != null) {
            if (requestHolder.force && jsFilesMap.size() > 0) {
                PicassoJSModel picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = jsFilesMap;
                fetchJSCallback.onFinished(fetchId, picassoJSModel);
            } else {
                fetchJSCallback.onFailed(fetchId, error);
            }
        }
    }

    /**
     * Builds a PicassoJSModel from a decoded response and passes its js entries to the cache
     * through getJSMapFromJSArray. A null object is handled as a failure.
     */
    private void handleSuccessResponse(@NonNull RequestHolder requestHolder, DPObject dpObject) {
        if (dpObject != null) {
            PicassoJSModel picassoJSModel = new PicassoJSModel();
            // The data field and its accompanying string array are combined by stringFor64.
            picassoJSModel.data = (PicassoCacheUtils.INSTANCE.stringFor64(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist")));
            picassoJSModel.dataList = (dpObject.getStringArray("datalist"));
            picassoJSModel.js = new HashMap<>();
            DPObject[] js = dpObject.getArray("js");
            if (js != null) {
                List<PicassoJSContent> result = new ArrayList<>();
                for (DPObject single : js) {
                    PicassoJSContent jsContent;
                    String name = single.getString("name");
                    // Entries without a name are skipped entirely.
                    if (!TextUtils.isEmpty(name)) {
                        String hashcode = single.getString("hashcode");
                        String content = single.getString("content");
                        String[] contentList = single.getStringArray("contentList");
                        String contentResult = PicassoCacheUtils.INSTANCE.stringFor64(content, contentList);
                        if (TextUtils.isEmpty(contentResult)) {//内容为null的话，从缓存里面拉一次，如果存在，就更新一下使用时间
                            PicassoCacheUtils.JSFileBean jsFileBean = null;
                            // Without a hashcode, no cache lookup is made.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(hashcode)) {
                                jsFileBean = PicassoCacheUtils.INSTANCE.getSingleJsFileBean(name, hashcode);
                            }
                            if (jsFileBean != null) {
                                jsFileBean.setTime(System.currentTimeMillis());
                                PicassoCacheUtils.INSTANCE.putSingleJS(name, jsFileBean);
                            }
                        }
                        jsContent = new PicassoJSContent();
                        jsContent.setName(name);
                        // A missing hashcode is stored as an empty string.
                        if (TextUtils.isEmpty(hashcode)) {
                            hashcode = "";
                        }
                        jsContent.setHashcode(hashcode);
                        // The raw content and content list are passed on, not contentResult.
                        jsContent.setContent(content);
                        jsContent.setContentList(contentList);
                        result.add(jsContent);
                    }
                }
                PicassoJSContent[] jsContents = new PicassoJSContent[result.size()];
                result.toArray(jsContents);
                // The response contents and the request parameters go to getJSMapFromJSArray with
                // true, and the map it returns becomes the model's js.
                HashMap<String, String> jsFileMap = PicassoCache.INSTANCE.getJSMapFromJSArray(requestHolder.picassoCacheParameters, jsContents, true);
                picassoJSModel.js.putAll(jsFileMap);
            }
            // The callback is null when a cache-first result was already delivered, so the caller
            // is not notified twice.
            if (requestHolder.fetchJSCallback != null) {
                requestHolder.fetchJSCallback.onFinished(requestHolder.fetchId, picassoJSModel);
            }

        } else {
            handleFailResponse(requestHolder, "response is null");
        }
    }


    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        RequestHolder requestHolder = requestHolders.get(req);
        if (requestHolder != null) {
            handleSuccessResponse(requestHolder,
                    resp != null && resp.result() != null && resp.result() instanceof DPObject ? (DPObject) resp.result() : null);
            requests.remove(requestHolder.fetchId);
            requestHolders.remove(req);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        RequestHolder requestHolder = requestHolders.get(req);
        if (requestHolder != null) {
            handleFailResponse(requestHolder,
                    (resp != null && resp.message() != null ? resp.message().toJson() : "unknown"));
            requests.remove(requestHolder.fetchId);
            requestHolders.remove(req);
        }
    }

    /**
     * Wraps a single-file fetch with caching disabled as an observable that emits one model and
     * completes, or errors with the callback's message. Each subscription starts a new fetch.
     */
    public static PicassoObservable<PicassoJSModel> getObserver(final PicassoRequest request) {
        return PicassoObservable.create(new PicassoObservable.OnSubscribe<PicassoJSModel>() {
            @Override
            public void call(final PicassoSubscriber<PicassoJSModel> subscriber) {
                PicassoJSCacheManager.instance().fetchJS(request.url, new String[]{request.fileName}, new FetchJSCallback() {
                    @Override
                    public void onFinished(String fetchId, PicassoJSModel picassoJSModel) {
                        subscriber.onNext(picassoJSModel);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailed(String fetchId, String err) {
                        subscriber.onError(new Throwable(err));
                    }
                });
            }
        });
    }

    //useragent for java
    private static String userAgent() {
        // Built on the first call and then cached. If appContext is still null, the call on
        // context throws, the catch stores the fixed fallback string, and that fallback is kept
        // from then on.
        if (userAgent == null) {
            StringBuilder sb = new StringBuilder("MApi 1.1 (");
            Context context = appContext;
            if (context != null) {
                sb.append(context.getPackageName());
            } else {
                sb.append("com.dianping.v1");
            }
            try {
                sb.append(" ").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

                String source = "picasso";
                if (source != null) {
                    sb.append(" ").append(source);
                } else {
                    sb.append(" null");
                }
                sb.append(" ").append(escapeSource(Build.MODEL));
                sb.append("; Android ").append(Build.VERSION.RELEASE).append(")");
                userAgent = sb.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.1 (com.dianping.v1 9.7.5 null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }
        return userAgent;
    }

    /**
     * Keeps ASCII letters, digits and the characters . _ - /, turns spaces into underscores and
     * drops everything else; for example, Model A+1 becomes Model_A1.
     */
    private static String escapeSource(String src) {
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sb.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                sb.append(c);
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '.' || c == '_' || c == '-' || c == '/') {
                sb.append(c);
            } else if (c == ' ') {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    /**
     * Deduplicates through a HashSet, so the input order is not kept; for example, a, b, a gives
     * two names in unspecified order. Null or empty input yields an empty array.
     */
    private String[] removeDuplication(String[] jsFiles) {
        if (jsFiles != null && jsFiles.length != 0) {
            Set<String> set = new HashSet<>();
            Collections.addAll(set, jsFiles);
            String[] begin = new String[set.size()];
            begin = set.toArray(begin);
            return begin;
        }
        return new String[0];
    }
}
