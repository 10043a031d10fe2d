/*
 * Fetches named JavaScript scripts and script groups from a query endpoint, checks each script's
 * RSA signature, keeps verified scripts in PicassoCache and downloads the resource files the
 * scripts list. A caller on the main thread asks getPicassoJsWithParameters for scripts. If every
 * script is already cached, the cached text is returned at once and the request is queued for a
 * batched background refresh. Otherwise queryJs runs now. queryJs posts names and cached versions
 * to the endpoint, decodes the reply, updates group mappings, deletes listed versions and then
 * downloads script bodies and resources over OkHttp. init must run first, because context,
 * monitor, config and cache stay null until then.
 */
package com.dianping.picassoclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoJsModel;
import com.dianping.picassoclient.config.IPicassoClientConfig;
import com.dianping.picassoclient.config.PicassoClientConfigImpl;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoJS;
import com.dianping.picassoclient.model.PicassoJSGroup;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoPair;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassoclient.monitor.CatMonitorService;
import com.dianping.picassoclient.monitor.Monitor;
import com.dianping.picassoclient.network.Downloader;
import com.dianping.picassoclient.network.JsRequest;
import com.dianping.picassoclient.network.JsResponse;
import com.dianping.picassoclient.network.MApiDownloader;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Picasso客户端
 */
public class PicassoClient {
    private static final String TAG = PicassoClient.class.getSimpleName();
    /**
     * Default query endpoint; getLoadJsUrl returns it whenever betaUrl is null or empty.
     */
    private static final String LOADJS_URL = "http://mapi.service.example/mapi/picasso/queryjs.bin";
    /**
     * Base64 text of an X.509-encoded RSA public key; verify decodes it on every call to check
     * script signatures.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8B/ZTRm40G2puPnDwB6ktiVYdC220l2T3IweCFi98+0tnMazp9HdeeOGIvqLi8uU+KA1QsEkjH0IvJdQiFGKvt5rY/VfBefg4XmoYkLCwkFjrYIGkhYT718K1ohRYYn6wN1gHgsjWwX11bo44zg4qtKmN/OOIbPCznsNdD779uwIDAQAB";
    /**
     * SharedPreferences key under which queryLoadJs saves the server's delListKey; buildJsRequest
     * sends it back as lastupdatetime, or an empty string before the first reply.
     */
    private static final String SP_KEY_DELISTKEY = "com.dianping.picassoclient.PicassoClientLastQueryJsTimeKey";
    /**
     * Set in init; every cache read and write in this class goes through it.
     */
    PicassoCache picassoCache;
    /**
     * Sends the query request; left null until setDownloader or the first query, which falls back
     * to getDefaultMapiDownloader.
     */
    Downloader downloader;
    /**
     * Config object whose field name matches its interface type; supplies degradeSwitch, bundle
     * (batch size) and interval (batch age limit).
     */
    IPicassoClientConfig IPicassoClientConfig;

    /**
     * One shared client for every CDN download made by cdnDownload.
     */
    private OkHttpClient okHttpClient;
    /**
     * Volatile so that the double-checked locking in instance() publishes a fully built object.
     */
    private static volatile PicassoClient instance = null;
    /**
     * Download kinds passed to cdnDownload; they only choose the monitor command name.
     */
    private static final int PicassoClientCdnDownloadJS = 0;
    private static final int PicassoClientCdnDownloadImage = 1;

    /**
     * Built once by userAgent() and reused for the query header and the default MApi provider.
     */
    String userAgent; // 网络请求userAgent
    private String betaUrl = null;
    /**
     * Number of started minus stopped activities; when it drops to zero, no activity is visible
     * and the queue is flushed.
     */
    private int deps = 0; // 生命周期计数器

    // 请求聚合相关
    boolean firstRequestedSinceLaunch = true;
    /**
     * Requests served from cache and waiting for a background refresh; touched on the main thread
     * and swapped for a new list, not cleared, when flushed.
     */
    List<PicassoCacheRequestModel> cachedRequests;
    Monitor monitor;

    /**
     * Application context, so the singleton never holds an Activity.
     */
    Context context;

    /**
     * Only instance() calls this; the object cannot serve requests until init is called.
     */
    private PicassoClient() {
        okHttpClient = new OkHttpClient();
        cachedRequests = new ArrayList<>();

    }

    /**
     * Must be called before any request, since monitor, config, cache and the lifecycle hook are
     * all wired here.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        monitor = CatMonitorService.instance(this.context);
        IPicassoClientConfig = new PicassoClientConfigImpl(this.context);
        PicassoCache.INSTANCE.init(context);
        picassoCache = PicassoCache.INSTANCE;
        // Relies on this.context being the Application, which getApplicationContext above
        // provides.
        registerLifecycle();
    }

    /**
     * Replaces the downloader queryLoadJs uses for the query call; CDN downloads always use
     * okHttpClient.
     */
    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Called by queryCachedRequests to swap in an empty queue; the main-thread check only throws
     * in debuggable builds.
     */
    public void setCachedRequests(List<PicassoCacheRequestModel> cachedRequests) {
        assertMainThread(context);
        this.cachedRequests = cachedRequests;
    }

    /**
     * Returns the scripts named by param as a name-to-content map. On a full cache hit it emits
     * the cached map at once and, unless degraded, queues a refresh that only affects later calls.
     * On any miss it emits after the network query and downloads, with the result delivered on the
     * main thread.
     */
    public Observable<PicassoJsResultModel> getPicassoJsWithParameters(@NonNull final PicassoRequestParameter param) {
        assertMainThread(context);
        IPicassoClientConfig.requestConfig();
        NovaCodeLog.i(PicassoClient.class, "getPicassoJsWithParameters(), 请求参数为:" + param.toString());
        // An invalid parameter becomes an error Observable instead of a thrown exception, so
        // callers see it in onError.
        if (!isParamValid(param)) {
            return Observable.error(new Throwable("Invalid PicassoRequestParameter: " + param.toString()));
        }
        // A single jsName wins over jsList: for example jsName "a" with jsList [b, c] becomes
        // jsList [a].
        param.jsList = TextUtils.isEmpty(param.jsName) ? param.jsList : Arrays.asList(param.jsName);
        // Null here means at least one script is missing or empty in cache, so the network path is
        // taken.
        Map<String, String> jsCacheMap = getCacheForParam(param);
        if (jsCacheMap == null) {
            NovaCodeLog.i(PicassoClient.class, "无缓存，直接发起请求");
            final long startTime = System.currentTimeMillis();
            // hasCache is false, so cdnRequestInSequence allows six downloads at once for this
            // foreground fetch.
            return queryJs(Arrays.asList(param), false)
                    .map(new Func1<PicassoCdnDo, PicassoCdnDo>() {
                        @Override
                        public PicassoCdnDo call(PicassoCdnDo picassoCdnDo) {
                            // Scripts whose download or signature check failed keep empty content;
                            // this fills them from cache where possible.
                            return useCacheToUpdateModel(picassoCdnDo);
                        }
                    })
                    .map(new Func1<PicassoCdnDo, PicassoJsResultModel>() {
                        @Override
                        public PicassoJsResultModel call(PicassoCdnDo picassoCdnDo) {
                            return jsResultFromNvPicassoResultModel(picassoCdnDo);
                        }
                    })
                    .doOnNext(new Action1<PicassoJsResultModel>() {
                        @Override
                        public void call(PicassoJsResultModel nvPicassoResultModel) {
                            long loadTime = System.currentTimeMillis() - startTime;
                            // Success is reported with status 200 and the elapsed milliseconds
                            // since the call began.
                            monitor.doMonitor("getPicassoJS", (int) loadTime, 200, 0);
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            long loadTime = System.currentTimeMillis() - startTime;
                            // Any error in the chain is reported with status -100 before it
                            // reaches the subscriber.
                            monitor.doMonitor("getPicassoJS", (int) loadTime, -100, 0);
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        } else {
            // Cache hit: the result holds only cached text; the queued refresh updates the cache
            // but never this emission.
            PicassoJsResultModel resultData = new PicassoJsResultModel();
            resultData.js = jsCacheMap;
            // With the degrade switch on, cached scripts are served and no refresh is queued at
            // all.
            if (IPicassoClientConfig.degradeSwitch()) { // 降级开关打开
                NovaCodeLog.i(PicassoClient.class, "启动降级,直接返回");
            } else {
                NovaCodeLog.i(PicassoClient.class, "请求进行聚合并返回Js");
                aggregateRequest(param);
            }
            return Observable.just(resultData);
        }
    }

    // 用缓存里的js去填充更新异常的js
    PicassoCdnDo useCacheToUpdateModel(PicassoCdnDo picassoCdnDo) {
        // A reply with no script list is treated as an empty array so the loop below runs zero
        // times.
        if (picassoCdnDo != null && picassoCdnDo.js == null) picassoCdnDo.js = new PicassoJS[0];
        for (PicassoJS model :
                picassoCdnDo.js) {
            // Scripts that already hold verified content are left alone; only empty ones take the
            // cached copy.
            if (!TextUtils.isEmpty(model.content)) continue;
            PicassoJsModel jsModel = picassoCache.getJsModel(model.name);
            if (jsModel != null) model.content = jsModel.content;
        }
        return picassoCdnDo;
    }

    /**
     * Queues the request with the current time, then flushes the whole queue if the batch is full,
     * the oldest entry is too old, or no query has run since launch or the last return to the
     * foreground.
     */
    void aggregateRequest(PicassoRequestParameter param) {
        cachedRequests.add(PicassoCacheRequestModel.modeWithRequest(param));
        if (shouldAggregation(cachedRequests)) {
            logAggregationStatus();
            queryCachedRequests();
        }
    }

    /**
     * cachedRequestsTimeout reads the first entry, so this is only safe on a non-empty list;
     * aggregateRequest always adds one before calling it.
     */
    boolean shouldAggregation(List<PicassoCacheRequestModel> cachedRequest) {
        return cachedRequestsFull(cachedRequest)
                || cachedRequestsTimeout(cachedRequest)
                || firstRequestedSinceLaunch;
    }

    void logAggregationStatus() {
        if (cachedRequestsFull(cachedRequests)) { // 请求缓存数超过一定数量，触发请求
            NovaCodeLog.i(PicassoClient.class, "请求缓存数达到上限，立即发送请求：" + cachedRequests.size());
        }
        if (cachedRequestsTimeout(cachedRequests)) { // 缓存时间到
            NovaCodeLog.i(PicassoClient.class, "缓存时间超时，立即发送请求：" + cachedRequests.size());
        }
        if (firstRequestedSinceLaunch) { // 启动后首次请求
            NovaCodeLog.i(PicassoClient.class, "启动后第一次请求，立即发送请求：" + cachedRequests.size());
        }
    }

    /**
     * For example, with bundle() returning 5, the fifth queued request triggers a flush.
     */
    boolean cachedRequestsFull(List<PicassoCacheRequestModel> cachedRequest) {
        return cachedRequest.size() >= IPicassoClientConfig.bundle();
    }

    boolean cachedRequestsTimeout(List<PicassoCacheRequestModel> cachedRequest) {
        // Age of the oldest queued entry; with interval() at 60000, a request queued more than a
        // minute ago forces a flush on the next arrival.
        return System.currentTimeMillis() - cachedRequest.get(0).cacheTime >= IPicassoClientConfig.interval();
    }

    /**
     * Sends every queued parameter in one query and ignores the emitted result, since the cache
     * updates along the chain are the point. An empty queue only logs.
     */
    void queryCachedRequests() {
        if (cachedRequests.size() == 0) {
            NovaCodeLog.i(PicassoClient.class, "无缓存请求");
        } else {
            List<PicassoRequestParameter> params = new ArrayList<PicassoRequestParameter>();
            for (PicassoCacheRequestModel model : cachedRequests) {
                params.add(model.param);
            }
            // The queue is replaced before sending, so requests that arrive while this batch is in
            // flight go into the next batch.
            setCachedRequests(new ArrayList<PicassoCacheRequestModel>());
            // hasCache is true, so downloads run one at a time on the io scheduler; failures are
            // only logged.
            queryJs(params, true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<PicassoCdnDo>() {
                        @Override
                        public void call(PicassoCdnDo picassoCdnDo) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            NovaCodeLog.i(PicassoClient.class, "聚合请求失败：" + throwable.getMessage());
                        }
                    });
        }
    }

    // 获取模板的内容,分段请求(先查询url信息,更新组信息并删除js信息,然后去cdn取js)
    public Observable<PicassoCdnDo> queryJs(final List<PicassoRequestParameter> param, final boolean hasCache) {
        firstRequestedSinceLaunch = false;
        return queryLoadJs(param).doOnNext(new Action1<PicassoCdnDo>() {
            @Override
            public void call(PicassoCdnDo picasso) {
                // Group mappings are stored before downloads, so a group request made afterwards
                // can be expanded from cache.
                updateGroupJsNamesMapping(picasso);
            }
        }).doOnNext(new Action1<PicassoCdnDo>() {
            @Override
            public void call(PicassoCdnDo picassoCdnDo) {
                // 删除本地的js信息
                if (picassoCdnDo == null || picassoCdnDo.deletelist == null) return;
                for (PicassoPair picassoPair : picassoCdnDo.deletelist) {
                    // Removes the specific name and version the server lists; the version also
                    // goes into the monitor command name.
                    picassoCache.deleteJsModel(picassoPair.name, picassoPair.version);
                    monitor.doMonitor("deletejs_" + picassoPair.version, 0, 200, 0);
                }
            }
        }).flatMap(new Func1<PicassoCdnDo, Observable<PicassoCdnDo>>() {
            @Override
            public Observable<PicassoCdnDo> call(PicassoCdnDo picassoCdnDo) {
                // Replaces the query reply with one emission made after all its downloads have
                // finished.
                return cdnRequestInSequence(picassoCdnDo, hasCache);
            }
        });
    }

    // 查询js 列表信息
    Observable<PicassoCdnDo> queryLoadJs(final List<PicassoRequestParameter> requestParams) {
        return Observable.just(requestParams)
                .map(new Func1<List<PicassoRequestParameter>, JsRequest>() {
                    @Override
                    public JsRequest call(List<PicassoRequestParameter> requestParameters) {
                        // Uses the captured list, which is the same list Observable.just emitted.
                        return buildJsRequest(requestParams);
                    }
                }).doOnNext(new Action1<JsRequest>() {
                    @Override
                    public void call(JsRequest jsRequest) {
                        NovaCodeLog.i(PicassoClient.class, jsRequest.toString());
                    }
                }).flatMap(new Func1<JsRequest, Observable<JsResponse>>() {
                    @Override
                    public Observable<JsResponse> call(JsRequest jsRequest) {
                        if (downloader == null) {
                            // The default MApi downloader is created on first use and kept for
                            // later queries.
                            downloader = getDefaultMapiDownloader();
                        }
                        return downloader.download(jsRequest);
                    }
                }).map(new Func1<JsResponse, PicassoCdnDo>() {
                    @Override
                    public PicassoCdnDo call(JsResponse jsResponse) {
                        // Throws on an empty, undecryptable or undecodable reply, turning the
                        // chain into an error.
                        return resultWithJsResponse(jsResponse);
                    }
                }).doOnNext(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo nvPicassoJSModel) {
                        SharedPreferences sp = context.getSharedPreferences("PicassoClient", Context.MODE_PRIVATE);
                        // Saved on every successful reply, so the next buildJsRequest sends the
                        // server's latest key back.
                        sp.edit().putString(SP_KEY_DELISTKEY, nvPicassoJSModel.delListKey).apply();
                        NovaCodeLog.i(PicassoClient.class, nvPicassoJSModel.toString());
                    }
                });
    }

    /**
     * Downloads every script body and every missing resource for one reply, then emits that same
     * reply once. A reply with no scripts passes through untouched, so its resources are not
     * fetched.
     */
    Observable<PicassoCdnDo> cdnRequestInSequence(final PicassoCdnDo picassoCdnDo, final boolean hasCache) {
        if (picassoCdnDo == null || picassoCdnDo.js == null || picassoCdnDo.js.length == 0)
            return Observable.just(picassoCdnDo);
        // 下载 js
        Observable<Observable<PicassoJS>> _JS = Observable.from(picassoCdnDo.js)
                .map(new Func1<PicassoJS, Observable<PicassoJS>>() {
                    @Override
                    public Observable<PicassoJS> call(PicassoJS picassoJSModel) {
                        return getSingleJs(picassoJSModel);
                    }
                });
        // 去重 sourceList，过滤掉已存在资源，获得资源 sourceUrl
        HashSet<String> resources = new HashSet<String>();
        for (PicassoJS js : picassoCdnDo.js) {
            if (js.sourceList != null) {
                for (String sourceUrl : js.sourceList) {
                    resources.add(sourceUrl);
                }
            }
        }
        Observable<Observable<PicassoJS>> _Resource = Observable.from(resources)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Resources already stored in the cache are skipped.
                        return !(picassoCache.isResourceExists(s));
                    }
                }).map(new Func1<String, Observable<PicassoJS>>() {
                    @Override
                    public Observable<PicassoJS> call(String sourceUrl) {
                        return getJsResource(sourceUrl);
                    }
                });

        // merge _JS 和 _Resource 并发执行. 如果有缓存，concurrent 设置为 1，否则设置为 6
        // mergeDelayError 主要是作用是，集中传递所有抛出的错误，不会因为一个错误，导致所有的 请求停止
        int concurrent = hasCache ? 1 : 6;
        // Every download emits one item, so for example 3 scripts and 2 new resources give 5
        // items; each maps to the shared reply and last() emits it once. Errors are held until all
        // downloads finish.
        Observable<PicassoCdnDo> concatObservable = Observable.mergeDelayError(
                Observable.mergeDelayError(_JS, _Resource), concurrent)
                .map(new Func1<PicassoJS, PicassoCdnDo>() {
                    @Override
                    public PicassoCdnDo call(PicassoJS picassoJSModel) {
                        return picassoCdnDo;
                    }
                }).last();
        return concatObservable;
    }

    // 获取本地对应的 js内容
    Map<String, String> getCacheForParam(PicassoRequestParameter jsParams) {
        List<String> jsList;
        if (TextUtils.isEmpty(jsParams.groupName)) {
            jsList = jsParams.jsList;
        } else {
            String[] jsArray = picassoCache.getJsNameArrayForGroup(jsParams.groupName);
            if (jsArray == null) return null;
            jsList = Arrays.asList(jsArray);
        }
        if (jsList.size() == 0) return null;
        Map<String, String> result = new HashMap<String, String>();
        for (String jsName : jsList) {
            PicassoJsModel jsModel = picassoCache.getJsModel(jsName);
            if (jsModel == null || TextUtils.isEmpty(jsModel.content)) {
                return null;
            }
            result.put(jsName, jsModel.content);
        }
        return result;
    }

    // 获取Js资源,进行存储,并返回Observable<PicassoJS>
    Observable<PicassoJS> getJsResource(final String url) {
        return cdnDownload(url, PicassoClientCdnDownloadImage)
                .map(new Func1<byte[], PicassoJS>() {
                    @Override
                    public PicassoJS call(byte[] data) {
                        if (data != null) {
                            picassoCache.updateResourceData(url, data);
                        }
                        return new PicassoJS();
                    }
                });
    }

    //如果需要cdn下载,进行下载,失败的判断,在结果处理时进行
    Observable<PicassoJS> getSingleJs(final PicassoJS picassoJS) {
        Observable<PicassoJS> result;
        if (needCDNDownload(picassoJS)) {
            NovaCodeLog.i(PicassoClient.class, "进行cdn下载");
            result = cdnDownload(picassoJS.picassoUrl, PicassoClientCdnDownloadJS)
                    .map(new Func1<byte[], PicassoJS>() {
                        @Override
                        public PicassoJS call(byte[] bytes) {
                            // A null body leaves content empty, so the check below fails and the
                            // cache keeps its old copy.
                            if (bytes != null)
                                picassoJS.content = new String(bytes, Charset.forName("UTF-8"));
                            return picassoJS;
                        }
                    });
        } else if (TextUtils.isEmpty(picassoJS.content)) { //不需要后台下载,且content无内容,表示本地有缓存,直接返回
            // Returned without the cache-writing step, because there is nothing to verify or
            // store.
            return Observable.just(picassoJS);
        } else {
            NovaCodeLog.i(PicassoClient.class, "不需要下载, content:" + picassoJS.content + ", need:" + picassoJS.needloadjs + ", url:" + picassoJS.picassoUrl);
            result = Observable.just(picassoJS);
        }
        // verifyJsModel strips the signature header from the content, or blanks it, so only signed
        // bodies reach the cache.
        return result.doOnNext(new Action1<PicassoJS>() {
            @Override
            public void call(PicassoJS nvPicassoJSModel) {
                if (verifyJsModel(nvPicassoJSModel)) {
                    picassoCache.updateJsModel(jsModelFromNvModel(nvPicassoJSModel));
                }
            }
        });
    }

    // download js 或者是对应的需要的图片资源
    Observable<byte[]> cdnDownload(final String url, final int downLoadType) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(final Subscriber<? super byte[]> subscriber) {
                Log.d(TAG, "start cdn Download url: " + url + " ThreadName: " + Thread.currentThread().getName());
                final Long startTime = System.currentTimeMillis();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // 根据下载的类型，选取对应的Monitor 名字
                final String command = (downLoadType == PicassoClientCdnDownloadImage ? "loadresource_cdn" : "loadjs_cdn");
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        NovaCodeLog.i(PicassoClient.class, "cdn下载失败，url:" + url + ", exception:" + e.getMessage());
                        final int costTime = (int) (System.currentTimeMillis() - startTime);
                        // Network failures are reported with status 0 and zero size.
                        monitor.doMonitor(command, costTime, 0, 0);
                        Log.e(TAG, "onFailure cdn Download url: " + url +
                                " cost time: " + costTime +
                                " ThreadName: " + Thread.currentThread().getName());
                        subscriber.onNext(null);
                        // PicassoClient 要记录每一次下载的成功和失败情况，所以请求需要全部执行完成，而不是由于抛错停止执行
                        // 所以这里不必 针对 subscriber.isUnsubscribed() 做判断 和 subscriber.onError(e)
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final int costTime = (int) (System.currentTimeMillis() - startTime);
                        Log.d(TAG, "onResponse cdn Download url: " + url +
                                " cost time: " + costTime +
                                " ThreadName: " + Thread.currentThread().getName());
                        // A non-2xx reply or a missing body gives null; otherwise the whole body
                        // is read into memory.
                        final byte[] result = response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
                        // The HTTP status and byte count are reported whether or not the reply
                        // succeeded.
                        monitor.doMonitor(command, costTime, response.code(), result == null ? 0 : result.length);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * A CDN download is needed only when the server asks for one, gives a URL and sends no inline
     * content.
     */
    boolean needCDNDownload(PicassoJS picassoJS) {
        return picassoJS.needloadjs && !TextUtils.isEmpty(picassoJS.picassoUrl) && TextUtils.isEmpty(picassoJS.content);
    }

    // 验证从后台取回的js数据签名
    boolean verifyJsModel(PicassoJS nvPicassoJSModel) {
        boolean r = false;
        if (nvPicassoJSModel != null && !TextUtils.isEmpty(nvPicassoJSModel.content)) {
            Map<String, String> appendMap = new HashMap<String, String>();
            String content = dealWithJsContent(nvPicassoJSModel.content, appendMap);
            String sign = appendMap.get("SIGN");
            if (TextUtils.isEmpty(sign)) {
                NovaCodeLog.e(PicassoClient.class, "签名为空, name:" + nvPicassoJSModel.name + ", hascode:" + nvPicassoJSModel.hashcode + ", url:" + nvPicassoJSModel.picassoUrl);
                nvPicassoJSModel.content = "";
            } else if (!verify(sign, content)) {
                NovaCodeLog.e(PicassoClient.class, "签名错误, name:" + nvPicassoJSModel.name + ", hascode:" + nvPicassoJSModel.hashcode + ", url:" + nvPicassoJSModel.picassoUrl);
                nvPicassoJSModel.content = "";
            } else {
                NovaCodeLog.i(PicassoClient.class, "验签成功, name:" + nvPicassoJSModel.name);
                nvPicassoJSModel.content = content;
            }
            if (!TextUtils.isEmpty(nvPicassoJSModel.content)) r = true;
        } else {
            NovaCodeLog.i(PicassoClient.class, "verifyPicassoJs() content is null");
        }
        return r;
    }

    // 处理后台返回的js内容，主要是得到签名
    private String dealWithJsContent(String js, Map<String, String> appendInfo) {
        int start = 0, end = js.indexOf('\n');
        while (end > start) {
            String line = js.substring(start, end);
            if (!line.startsWith("//")) {
                break;
            }
            String[] strArray = line.split(":");
            // A line with more than one colon, or none, is logged and skipped, but parsing goes
            // on.
            if (strArray.length == 2) {
                // Every "//" is removed from the key, leaving "SIGN" for the lookup in
                // verifyJsModel.
                appendInfo.put(strArray[0].replace("//", ""), strArray[1]);
            } else {
                NovaCodeLog.e(PicassoClient.class, "解析行错误:" + line);
            }
            start = end + 1;
            end = js.indexOf('\n', start);
        }
        return js.substring(start);
    }

    // 校验签名
    private boolean verify(String sign, String content) {
        boolean result = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodes));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            // Uses the platform default charset, so the body bytes must match exactly what was
            // signed once the header is stripped.
            signature.update(content.getBytes());
            result = signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 将NvPicassoJS 转换为 JsModel
    private PicassoJsModel jsModelFromNvModel(PicassoJS nvModel) {
        if (nvModel == null) return null;
        PicassoJsModel jsModel = new PicassoJsModel();
        jsModel.name = nvModel.name;
        jsModel.hashCode = nvModel.hashcode;
        jsModel.content = nvModel.content;
        return jsModel;
    }

    // get body post方式
    public String getPostBody(List<PicassoRequestParameter> param) {

        JSONArray picassoList = new JSONArray();
        try {
            for (PicassoRequestParameter requestParameter : param) {
                JSONObject picassoGroup = new JSONObject();
                List<String> jsList = new ArrayList<String>();
                if (!TextUtils.isEmpty(requestParameter.groupName)) {
                    picassoGroup.put("group", requestParameter.groupName);
                    String[] jsArray = picassoCache.getJsNameArrayForGroup(requestParameter.groupName);
                    if (jsArray != null) {
                        jsList.addAll(Arrays.asList(jsArray));
                    }
                } else if (!TextUtils.isEmpty(requestParameter.jsName)) {
                    jsList.add(requestParameter.jsName);
                } else {
                    jsList.addAll(requestParameter.jsList);
                }
                // A group with no cached mapping sends no jslist, only the group name.
                if (jsList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (String jsName : jsList) {
                        JSONObject picassoDto = new JSONObject();
                        picassoDto.put("name", jsName);
                        PicassoJsModel jsModel = picassoCache.getJsModel(jsName);
                        if (jsModel != null && !TextUtils.isEmpty(jsModel.hashCode)) {
                            picassoDto.put("version", jsModel.hashCode);
                        }
                        jsonArray.put(picassoDto);
                    }
                    picassoGroup.put("jslist", jsonArray);
                }
                picassoList.put(picassoGroup);
            }
        } catch (JSONException ignore) {
        }

        return picassoList.toString();
    }

    /**
     * Null or empty restores the default endpoint in getLoadJsUrl.
     */
    public void setBetaUrl(String betaUrl) {
        this.betaUrl = betaUrl;
    }

    /**
     * Saves each returned group's member names, which getCacheForParam and getPostBody later use
     * to expand a group request.
     */
    void updateGroupJsNamesMapping(PicassoCdnDo picasso) {
        if (picasso.groups != null) {
            for (PicassoJSGroup group : picasso.groups) {
                picassoCache.updateGroupCache(group.groupName, group.jsList);
            }
        }
    }

    /**
     * Creates an MApi-based downloader. It first registers a minimal provider that only adds a
     * User-Agent header if none is configured, and starts NVGlobal with fixed arguments if it has
     * not started yet. Both steps set process-wide static state.
     */
    Downloader getDefaultMapiDownloader() {
        MApiServiceProvider provider = null;
        try {
            provider = MApiServiceConfig.getProvider();
        } catch (Exception ignore) {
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
            // Registered through the static config, so the provider applies beyond this class.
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
        MApiService mApiService = new DefaultMApiService(context);
        return new MApiDownloader(mApiService);
    }

    /**
     * Builds "MApi 1.1 (<package> <versionName> picasso <model>; Android <release>)" once and
     * caches it. A device model "Pixel 4" appears as "Pixel_4". Any exception while building falls
     * back to a fixed string with the same layout.
     */
    public String userAgent() {
        if (userAgent == null) {
            StringBuilder sb = new StringBuilder("MApi 1.1 (");
            Context ctx = context;
            if (ctx != null) {
                sb.append(ctx.getPackageName());
            } else {
                sb.append("com.dianping.v1");
            }
            try {
                sb.append(" ").append(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
                sb.append(" ").append("picasso");
                sb.append(" ").append(escapeSource(Build.MODEL));
                sb.append("; Android ");
                sb.append(Build.VERSION.RELEASE);
                sb.append(")");
                userAgent = sb.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.1 (com.dianping.v1 10.0.0 null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }
        return userAgent;
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops everything
     * else; "Nexus 5X (2)" becomes "Nexus_5X_2".
     */
    String escapeSource(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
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
     * A parameter is valid if it is non-null and has a group name, a script name, or a non-empty
     * jsList once empty strings are removed. The removal changes the caller's list in place.
     */
    private boolean isParamValid(PicassoRequestParameter model) {
        boolean r = false;
        if (model != null) {
            // 首先去除jsList的空字段
            if (model.jsList != null) {
                model.jsList.removeAll(Collections.singleton(""));
            }
            if (!TextUtils.isEmpty(model.groupName)
                    || !TextUtils.isEmpty(model.jsName)
                    || (model.jsList != null && model.jsList.size() > 0)) {
                r = true;
            }
        }
        return r;
    }

    public String getLoadJsUrl() {
        return TextUtils.isEmpty(betaUrl) ? LOADJS_URL : betaUrl;
    }

    /**
     * Calls from other threads throw only in debuggable apps; release builds go on without a
     * check.
     */
    private void assertMainThread(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (isApkInDebug(context)) {
                throw new AndroidRuntimeException("必须在主线程调用");
            }
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE; any exception, such as a null context, counts as not debuggable.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static PicassoClient instance() {
        if (instance == null) {
            synchronized (PicassoClient.class) {
                if (instance == null) {
                    instance = new PicassoClient();
                }
            }
        }
        return instance;
    }

    /**
     * Form fields are picassolist (the JSON from getPostBody) and lastupdatetime (the saved
     * delListKey); the URL comes from the singleton's getLoadJsUrl.
     */
    JsRequest buildJsRequest(final List<PicassoRequestParameter> requestParams) {
        SharedPreferences sp = context.getSharedPreferences("PicassoClient", Context.MODE_PRIVATE);
        final JsRequest jsRequest = new JsRequest();
        jsRequest.method = "POST";
        jsRequest.url = instance().getLoadJsUrl();
        jsRequest.body.put("picassolist", getPostBody(requestParams));
        jsRequest.body.put("lastupdatetime", sp.getString(SP_KEY_DELISTKEY, ""));
        jsRequest.headers.put("User-Agent", userAgent());
        return jsRequest;
    }

    /**
     * Decrypts the body with MapiProtocol and decodes it with PicassoCdnDo.DECODER.
     * Exceptions.propagate throws, wrapping checked exceptions in a RuntimeException, so an empty
     * reply or a decode failure ends the map step with an error instead of returning.
     */
    PicassoCdnDo resultWithJsResponse(JsResponse jsResponse) {
        PicassoCdnDo pcd = null;
        if (jsResponse == null || jsResponse.result == null || jsResponse.result.length == 0) {
            NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败, 参数错误");
            Exceptions.propagate(new Throwable("queryjs.bin请求失败"));
        } else {
            byte[] bytes;
            try {
                bytes = MapiProtocol.decrypt(jsResponse.result);
            } catch (Exception e) {
                e.printStackTrace();
                NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败, decrypt 错误");
                Exceptions.propagate(e);
                return null;
            }
            DPObject dpObject = DPObject.createObject(bytes, 0, bytes.length);
            try {
                pcd = dpObject.decodeToObject(PicassoCdnDo.DECODER);
            } catch (ArchiveException e) {
                NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败,decode 错误");
                Exceptions.propagate(e);
            }
        }
        return pcd;
    }

    /**
     * Maps each script name to its content; empty content is logged but still placed in the map.
     */
    private PicassoJsResultModel jsResultFromNvPicassoResultModel(PicassoCdnDo picassoCdnDo) {
        PicassoJsResultModel resultModel = new PicassoJsResultModel();
        for (PicassoJS model : picassoCdnDo.js) {
            if (TextUtils.isEmpty(model.content)) {
                NovaCodeLog.i(PicassoClient.class, model.name + " 获取到的jsContent为空");
            }
            resultModel.js.put(model.name, model.content);
        }
        return resultModel;
    }

    /**
     * Counts visible activities through start and stop callbacks so a move to the background can
     * flush the request queue.
     */
    private void registerLifecycle() {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Raised on every start; the matching decrement in onActivityStopped keeps deps at
                // zero while nothing is visible.
                ++deps;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                --deps;
                // Zero means the last visible activity stopped, so the app is in the background.
                if (deps == 0) {
                    NovaCodeLog.i(PicassoClient.class, "app进入后台，发起聚合请求");
                    queryCachedRequests();
                    // Set after the flush, because queryJs inside it resets the flag to false; the
                    // first request after returning is then sent at once.
                    firstRequestedSinceLaunch = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A queued request plus the time it was queued; cachedRequestsTimeout reads the time of the
     * first entry.
     */
    private static class PicassoCacheRequestModel {
        long cacheTime;
        PicassoRequestParameter param;

        static PicassoCacheRequestModel modeWithRequest(PicassoRequestParameter param) {
            PicassoCacheRequestModel model = new PicassoCacheRequestModel();
            model.cacheTime = System.currentTimeMillis();
            model.param = param;
            return model;
        }
    }
}
