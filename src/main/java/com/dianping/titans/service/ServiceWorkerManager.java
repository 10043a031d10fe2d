/*
 * Keeps one process-wide manager that binds each WebView to a ServiceWorker and stores per-scope
 * offline resource rules in the s_config SQLite table. On first creation it syncs NTP time,
 * fetches the global rule list in the background and stores it under the GlobalConfig scope.
 * register and unregister replace or drop a scope's rows in one transaction, and unregister also
 * clears that scope's cache records and files. putCache writes a resource stream into the scope
 * directory and then records its cache info. getFirstMatchedConfig tries the scopes that prefix
 * the referrer, most specific first, and falls back to the global rules.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1. 维护全局的Service Worker配置信息;
 * <p>
 * 2. 绑定&解绑WebView, 使其具备使用Service Worker功能;
 */
public final class ServiceWorkerManager {

    public static final String TAG = "knb_sw";
    /**
     * Read once at class load, so it gates verbose logging for the whole process; some catch
     * blocks call KNBWebManager.isDebug() directly instead.
     */
    public static final boolean DEBUG = KNBWebManager.isDebug();

    /**
     * Volatile so the double-checked locking in createInstance publishes a fully constructed and
     * initialised manager to other threads.
     */
    private static volatile ServiceWorkerManager sSWM;//只会有一个单例

    /**
     * Reserved scope name under which the downloaded global rules are stored;
     * getFirstMatchedConfig checks it only after every referrer scope has failed to match.
     */
    private static final String SCOPE_GLOBAL_CONFIG = "GlobalConfig";

    /**
     * 网络请求module
     */
    private Retrofit mRetrofit;
    private static final String URL_RETROFIT_BASE = "http://base.example";
    /**
     * Requested once from init, with the response handed to register under the global scope.
     */
    private static final String URL_GLOBAL_CONFIG = "http://config.example/knb/sw/global";

    /**
     * WebView to worker
     */
    private final Map<WebView, ServiceWorker> mWorkers = new WeakHashMap<>();
    private final Object workerLock = new Object();

    /**
     * application context
     */
    private Context mContext;

    /**
     * 专用线程池
     */
    private ExecutorService mThreadPoolExecutor;

    /**
     * scope配置DB
     */
    static final String CREATE_SERVICE_CONFIG_TB_SQL = "CREATE TABLE IF NOT EXISTS s_config (" +
            " id  integer PRIMARY KEY autoincrement ," +
            " scope text not null ," +
            " url text ," +
            " file text ," +
            " mime text ," +
            " headers text ," +
            " maxAge integer not null default 0 ," +
            " exclude integer not null default 0 ," +
            " noQuery integer not null default 0 ," +
            " hash text ); ";
    /**
     * Table and column names below must match the CREATE statement above, because inserts and
     * queries use these constants.
     */
    private static final String SW_SERVICE_CONFIG_TB_NAME = "s_config";
    private static final String SW_SERVICE_CONFIG_COL_SCOPE = "scope";
    private static final String SW_SERVICE_CONFIG_COL_URL = "url";
    private static final String SW_SERVICE_CONFIG_COL_FILE = "file";
    private static final String SW_SERVICE_CONFIG_COL_MIME = "mime";
    private static final String SW_SERVICE_CONFIG_COL_HEADERS = "headers";
    private static final String SW_SERVICE_CONFIG_COL_MAX_AGE = "maxAge";
    private static final String SW_SERVICE_CONFIG_COL_EXCLUDE = "exclude";
    private static final String SW_SERVICE_CONFIG_COL_NO_QUERY = "noQuery";
    private static final String SW_SERVICE_CONFIG_COL_HASH = "hash";

    /**
     * Builds a new array on each call in the order the cursor columns are read in
     * getSortedServiceConfig, though that method looks each index up by name.
     */
    private static String[] getAllServiceConfigColumn() {
        return new String[]{
                SW_SERVICE_CONFIG_COL_SCOPE,
                SW_SERVICE_CONFIG_COL_URL,
                SW_SERVICE_CONFIG_COL_FILE,
                SW_SERVICE_CONFIG_COL_MIME,
                SW_SERVICE_CONFIG_COL_HEADERS,
                SW_SERVICE_CONFIG_COL_MAX_AGE,
                SW_SERVICE_CONFIG_COL_EXCLUDE,
                SW_SERVICE_CONFIG_COL_NO_QUERY,
                SW_SERVICE_CONFIG_COL_HASH
        };
    }

    private ServiceWorkerManager(final Context ctx) {
        // Only the application context is kept, so the singleton does not hold an Activity alive
        // for the life of the process.
        mContext = ctx.getApplicationContext();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(URL_RETROFIT_BASE)
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                .build();

        // Pool size equals the CPU count, so on a 4-core device at most four register downloads
        // run at once and the rest queue.
        mThreadPoolExecutor = Executors.newFixedThreadPool(
                Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable runnable) {
                        // Threads are numbered from 1 in creation order, giving names such as "sw
                        // #1" and "sw #2" that are easy to find in thread dumps.
                        Thread t = new Thread(runnable, "sw #" + mCount.getAndIncrement());
                        t.setPriority(Thread.NORM_PRIORITY);
                        return t;
                    }
                });
    }

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the inner check stops two racing threads from both constructing it. A null context creates
     * nothing and returns false. init runs inside the lock, before the instance is visible to
     * callers that take the fast path.
     */
    static boolean createInstance(Context ctx) {
        if (sSWM == null) {
            synchronized (ServiceWorkerManager.class) {
                if (sSWM == null && ctx != null) {
                    sSWM = new ServiceWorkerManager(ctx);
                    sSWM.init();
                }
            }
        }

        return sSWM != null;
    }

    /**
     * Never creates the manager, so it returns null until createInstance or getInstance(Context)
     * has succeeded.
     */
    static ServiceWorkerManager getInstance() {
        return sSWM;
    }

    /**
     * Returns null only when no instance exists yet and ctx is null.
     */
    public static ServiceWorkerManager getInstance(Context ctx) {
        if (sSWM != null || createInstance(ctx)) {
            return sSWM;
        }

        return null;
    }

    /*获取一个与此WebView关联的ServiceWorker，不存在则先创建*/
    public static ServiceWorker getServiceWorker(WebView webView) {
        ServiceWorker result = null;

        // The WebView's own context is enough to create the manager lazily; a null WebView returns
        // null, and in debug builds the stack trace is logged.
        if (webView != null && createInstance(webView.getContext())) {
            final ServiceWorkerManager swm = getInstance();
            synchronized (swm.workerLock) {
                result = swm.mWorkers.get(webView);
                if (result == null) {
                    // At most one worker exists per WebView, because the lookup and insert happen
                    // under the same lock.
                    result = new ServiceWorker();
                    swm.mWorkers.put(webView, result);
                }
            }
        }
        else if (DEBUG) {
            Log.e(TAG, "state error", new Exception());
        }

        return result;
    }

    /*销毁WebView关联的ServiceWorker*/
    public static void destroyServiceWorker(WebView webView) {
        if (webView != null) {
            // Uses the non-creating getInstance, so destroying a WebView before the manager exists
            // does nothing.
            final ServiceWorkerManager swm = getInstance();
            if (swm != null) {
                //更新状态，保存Scope使用情况
                CacheManager.getInstance().saveScopeUsage();
                // Usage is saved before the space clean is triggered, so the cleaner sees
                // up-to-date usage for this page.
                OffResManager.triggerSpaceClean(swm.getContext());
                //解绑
                synchronized (swm.workerLock) {
                    // Removing the binding drops the manager's reference to the worker; the next
                    // getServiceWorker for the same WebView creates a fresh one.
                    swm.mWorkers.remove(webView);
                }
            }
        }
    }

    /*初始化, 同步时间, 同步全局配置*/
    private void init() {
        //同步NTP时间
        SntpClock.syncTime(mContext);

        // Runs asynchronously, so createInstance returns before the global rules are stored and
        // early lookups may see only rows saved by an earlier run.
        mRetrofit.create(Api.class).getServiceConfig(URL_GLOBAL_CONFIG)
                .enqueue(new Callback<List<ServiceConfig>>() {
                    @Override
                    public void onResponse(Call<List<ServiceConfig>> call, Response<List<ServiceConfig>> response) {
                        try {
                            // A null body is skipped, so the stored global rows are kept.
                            List<ServiceConfig> configs = response.body();
                            if (configs != null) {
                                register(SCOPE_GLOBAL_CONFIG, configs);
                            }
                        } catch (Exception ex) {
                            if (DEBUG) {
                                Log.e(TAG, "swm global onResponse", ex);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceConfig>> call, Throwable t) {
                        if (DEBUG) {
                            Log.e(TAG, "swm onFailure", t);
                        }
                    }
                });

        //当前是否有足够空间？
        OffResManager.triggerSpaceClean(mContext);
    }

    /**
     * 注册Service Worker配置项目
     *
     * @param scope   page->js bridge scope
     * @param configs scope-specific file mapping
     * @return true if the scope is not empty and the configs were handed to storage
     */
    public boolean register(String scope, List<ServiceConfig> configs) {
        boolean result = false;

        try {
            //加载Switch开关
            boolean enabled = KNBConfig.getBooleanConfig("switch_using_offline", true);
            if (enabled) {
                if (DEBUG) {
                    Log.d(TAG, "rg: " + scope + " - " + configs, new Exception());
                }

                if (TextUtils.isEmpty(scope)) {
                    // An empty or null scope is rejected before any database work, so no rows are
                    // stored under an empty name.
                    return false;
                }

                //更新DB
                updateServiceConfig(scope, configs);
                result = true;
            }
        } catch (Throwable ex) {
            if (KNBWebManager.isDebug()) {
                // Debug builds surface storage errors to the caller, while release builds swallow
                // them and return false.
                throw ex;
            }
        }

        return result;
    }

    /**
     * Downloads configUrl on the worker pool and reports through listener: 0 after the rules are
     * handed to register, 4 when the body is null, and -1 with the exception message when the
     * request or parsing throws. A null listener is allowed.
     */
    void register(final String scope, final String configUrl, final ServiceWorker.IRegisterListener listener) {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Api api = mRetrofit.create(Api.class);
                    // Synchronous execute is used because this already runs on a pool thread.
                    Response<List<ServiceConfig>> response = api.getServiceConfig(configUrl).execute();
                    List<ServiceConfig> configs = response.body();

                    if (configs == null) {
                        if (listener != null) {
                            listener.onResult(scope, 4, "no config found");
                        }
                    }
                    else {
                        // The boolean result is ignored, so the listener gets 0 even when the
                        // offline switch is off or scope is empty.
                        register(scope, configs);
                        if (listener != null) {
                            listener.onResult(scope, 0, "succeed");
                        }
                    }
                } catch (Exception ex) {
                    if (DEBUG) {
                        Log.e(TAG, "register.run, ", ex);
                    }
                    if (listener != null) {
                        listener.onResult(scope, -1, ex.getMessage());
                    }
                }

            }
        });
    }

    /**
     * 删除Service Worker配置信息
     *
     * @param scope page->js bridge scope
     * @return true if the scope is not empty and the cleanup was started
     */
    public boolean unregister(String scope) {

        boolean result = false;
        try {
            //加载Switch开关
            boolean enabled = KNBConfig.getBooleanConfig("switch_using_offline", true);
            if (enabled) {
                if (DEBUG) {
                    Log.d(TAG, "ur: " + scope, new Exception());
                }

                if (TextUtils.isEmpty(scope)) {
                    return false;
                }

                //cleanup: config, cache, file
                updateServiceConfig(scope, null);
                CacheManager.getInstance().removeAllScopeCacheInfo(scope);
                // Files are removed asynchronously, so they may still exist on disk when this
                // returns true.
                OffResManager.clearScopeAsync(scope);

                result = true;
            }
        } catch (Throwable ignore) {
        }

        return result;
    }

    /**
     * 保存请求缓存的数据
     *
     * @param cacheInfo   the scope and the like
     * @param resourceStm the data stream
     * @return true if the data are successfully stored
     */
    public boolean putCache(CacheInfo cacheInfo, InputStream resourceStm) {
        boolean result = false;

        boolean enabled = KNBConfig.getBooleanConfig("switch_using_offline", true);
        if (!enabled || cacheInfo == null) {
            return false;
        }

        String scope = cacheInfo.scope;
        String key = cacheInfo.key;
        if (DEBUG) {
            Log.d(TAG, "pc: " + cacheInfo, new Exception());
        }
        // A null or empty scope or key, or a null stream, is rejected before any file is created.
        if (TextUtils.isEmpty(scope) || TextUtils.isEmpty(key) || resourceStm == null) {
            return false;
        }

        final CacheManager cm = CacheManager.getInstance();
        boolean writing = false;
        try {
            //写入文件
            final File resourceFile = new File(FileUtil.getScopeDir(scope), key);
            // Canonical paths stop a key such as "../x" from writing outside the scope directory.
            if (!isWithinDir(new File(FileUtil.getScopeDir(scope), ""), resourceFile)) {
                return false;
            }
            // Acquires the write flag for this key; if another write holds it, this call returns
            // false and writes nothing.
            if (!ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
                return false;
            }
            // Set only after the flag was acquired, so the finally block releases only a flag this
            // call owns.
            writing = true;
            // The helper closes both streams; a partial write throws and is reported as false in
            // release builds.
            FileUtil.copyStreamWithClose(resourceStm, new FileOutputStream(resourceFile));
        } catch (Throwable ex) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(ex);
            }
            return false;
        } finally {
            // This runs on every exit from the write block, but clears the flag only if it was set above.
            if (writing) {
                ResourceRWGuarder.checkAndSetWrite(key, true, false);
            }
        }

        try {
            //更新DB
            if (cacheInfo.stamp == 0) {
                cacheInfo.stamp = SntpClock.currentTimeMillis();
            }
            // Runs only after the file is fully written, so cache info is not saved for a failed
            // write.
            cm.saveCacheInfo(cacheInfo);
            result = true;
        } catch (Throwable ex) {
            if (KNBWebManager.isDebug()) {
                throw ex;
            }
        }

        return result;
    }

    /**
     * Appending the separator makes "/data/sw" not count as a parent of "/data/swx/a". Example:
     * dir "/data/sw/s" and file "/data/sw/s/../t/k" canonicalise to "/data/sw/s/" and
     * "/data/sw/t/k", so the result is false.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    Retrofit getRetrofit() {
        return mRetrofit;
    }

    Context getContext() {
        return mContext;
    }

    ExecutorService getThreadPoolExecutor() {
        return mThreadPoolExecutor;
    }

    /**
     * Returns each distinct scope once, sorted descending. Among scopes that are all prefixes of
     * one referrer, a longer string sorts after its own prefix, so descending order puts the most
     * specific scope first.
     */
    private List<String> getSortedScopeList() {

        final SWDBHelper helper = SWDBHelper.getInstance();
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor c = db.query(true, SW_SERVICE_CONFIG_TB_NAME,
                new String[]{SW_SERVICE_CONFIG_COL_SCOPE},
                null, null, null, null, SW_SERVICE_CONFIG_COL_SCOPE + " DESC", null);

        List<String> result;
        if (c == null) {
            result = Collections.emptyList();
        } else {
            // A mutable list is needed because getFirstMatchedConfig removes entries from it.
            result = new LinkedList<>();
            int colScope = c.getColumnIndex(SW_SERVICE_CONFIG_COL_SCOPE);
            while (c.moveToNext()) {
                result.add(c.getString(colScope));
            }
            c.close();

            if (DEBUG) {
                Log.d(TAG, "ssl: " + result);
            }
        }

        return result;
    }

    private List<ServiceConfig> getSortedServiceConfig(String scope) {
        final SWDBHelper helper = SWDBHelper.getInstance();
        final SQLiteDatabase db = helper.getReadableDatabase();
        // Rows come back ordered by file descending, and that order decides which rule wins when
        // several match a url.
        final Cursor c = db.query(SW_SERVICE_CONFIG_TB_NAME,
                getAllServiceConfigColumn(),
                SW_SERVICE_CONFIG_COL_SCOPE + "=?",
                new String[]{scope},
                null, null, SW_SERVICE_CONFIG_COL_FILE + " DESC", null);

        List<ServiceConfig> result;
        if (c == null) {
            result = Collections.emptyList();
        } else {
            result = new LinkedList<>();
            int colScope = c.getColumnIndex(SW_SERVICE_CONFIG_COL_SCOPE);
            int colUrl = c.getColumnIndex(SW_SERVICE_CONFIG_COL_URL);
            int colFile = c.getColumnIndex(SW_SERVICE_CONFIG_COL_FILE);
            int colMime = c.getColumnIndex(SW_SERVICE_CONFIG_COL_MIME);
            int colHeaders = c.getColumnIndex(SW_SERVICE_CONFIG_COL_HEADERS);
            int colMaxAge = c.getColumnIndex(SW_SERVICE_CONFIG_COL_MAX_AGE);
            int colExclude = c.getColumnIndex(SW_SERVICE_CONFIG_COL_EXCLUDE);
            int colNoQuery = c.getColumnIndex(SW_SERVICE_CONFIG_COL_NO_QUERY);
            int colHash = c.getColumnIndex((SW_SERVICE_CONFIG_COL_HASH));
            while (c.moveToNext()) {
                ServiceConfig conf = new ServiceConfig();

                conf.scope = c.getString(colScope);
                conf.urlRegular = c.getString(colUrl);
                conf.file = c.getString(colFile);
                conf.mime = c.getString(colMime);
                // Headers are stored as a JSON string and parsed back into a Map here.
                conf.headers = Util.fromJson(c.getString(colHeaders), Map.class);
                conf.maxAge = c.getInt(colMaxAge);
                // The integer flags are read back as true for any non-zero value, mirroring the
                // 1/0 written on insert.
                conf.exclude = c.getInt(colExclude) != 0;
                conf.noQuery = c.getInt(colNoQuery) != 0;
                conf.hash = c.getString(colHash);

                result.add(conf);
            }
            c.close();

            if (DEBUG) {
                Log.d(TAG, "ssc: " + result);
            }
        }

        return result;
    }

    /**
     * Booleans become 1 or 0 to fit the integer columns, and headers are serialised to JSON.
     */
    private ContentValues getServiceConfigContentValues(ServiceConfig config) {
        ContentValues cv = new ContentValues();
        cv.put(SW_SERVICE_CONFIG_COL_SCOPE, config.scope);
        cv.put(SW_SERVICE_CONFIG_COL_URL, config.urlRegular);
        cv.put(SW_SERVICE_CONFIG_COL_FILE, config.file);
        cv.put(SW_SERVICE_CONFIG_COL_MIME, config.mime);
        cv.put(SW_SERVICE_CONFIG_COL_HEADERS, Util.toJsonString(config.headers));
        cv.put(SW_SERVICE_CONFIG_COL_MAX_AGE, config.maxAge);
        cv.put(SW_SERVICE_CONFIG_COL_EXCLUDE, config.exclude ? 1 : 0);
        cv.put(SW_SERVICE_CONFIG_COL_NO_QUERY, config.noQuery ? 1 : 0);
        cv.put(SW_SERVICE_CONFIG_COL_HASH, config.hash);
        return cv;
    }

    private boolean updateServiceConfig(String scope, List<ServiceConfig> newConfigs) {
        if (DEBUG) {
            Log.d(TAG, "usc: " + scope + "\n" + newConfigs);
        }

        final SWDBHelper helper = SWDBHelper.getInstance();
        final SQLiteDatabase db = helper.getWritableDatabase();

        // Delete and inserts share one transaction, so readers see either the old rule set or the
        // new one; any exception leaves the old rows in place.
        db.beginTransaction();
        try {
            //删除当前scope对应的单项
            db.delete(SW_SERVICE_CONFIG_TB_NAME,
                    SW_SERVICE_CONFIG_COL_SCOPE + "=?", new String[]{scope});
            //插入新配置
            if (newConfigs != null) {
                for (ServiceConfig config : newConfigs) {
                    // Configs without their own scope are stored under the given one and are
                    // mutated in place. A config naming a different scope is inserted under that
                    // scope, whose existing rows this call does not delete.
                    if (TextUtils.isEmpty(config.scope)) {
                        config.scope = scope;
                    }
                    db.insert(SW_SERVICE_CONFIG_TB_NAME,
                            null, getServiceConfigContentValues(config));
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            if (DEBUG) {
                Log.e(TAG, null, ex);
            }
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * 根据url请求的页面scope查找最合适的scope配置
     *
     * @param url the url to be fetched
     * @param referrer the url where the request comes from
     * @return null if no config found else <scope, config>
     */
    @Nullable
    Pair<String, ServiceConfig> getFirstMatchedConfig(@NonNull String url, String referrer) {

        /*1. 现get所有表项，剔除掉scope匹配不了的项目；2. 依次匹配；3. 最后匹配全局配置*/
        List<String> scopeLst = getSortedScopeList();
        //host+port1+port2前缀不匹配，必不符合                                 //location.origin
        for (int i = scopeLst.size() - 1; i >= 0; i--) {
            // Iterating from the end keeps the remaining indices valid while removing. referrer
            // must not be null once any scope row exists. The global scope row is normally dropped
            // here and checked separately below.
            if (!referrer.startsWith(scopeLst.get(i))) {
                scopeLst.remove(i);
            }
        }

        for (String scope : scopeLst) {
            List<ServiceConfig> scopeCfg = getSortedServiceConfig(scope);
            for (ServiceConfig config : scopeCfg) {
                if (config.match(url)) {
                    return Pair.create(scope, config);
                }
            }
        }

        List<ServiceConfig> globalCfg = getSortedServiceConfig(SCOPE_GLOBAL_CONFIG);
        for (ServiceConfig config : globalCfg) {
            if (config.match(url)) {
                return Pair.create(SCOPE_GLOBAL_CONFIG, config);
            }
        }

        // Null means neither a referrer scope nor the global rules match this url.
        return null;
    }
}
