/*
 * Downloads, verifies, loads and drives an external collector jar through reflection.
 * startCollectorJar checks the report switch in the config preferences, then either starts a
 * background download through CollectorJarDownloader and, when it finishes, stops the previous
 * collector and enters the new one, or enters the collector directly. Entering loads the jar into
 * a DexClassLoader only if its signing certificate matches the host app's, finds the collector
 * class, hands it a Retrofit requester and calls its start method if its version is new enough.
 * The classLoader field is the shared state: unloadOldJar and dealInvaildJar clear it, and several
 * failures also delete the jar file.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.megrez.MegrezInit;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.remote.RetrofitNetworkRequester;
import com.meituan.android.common.locate.util.CrashReporter;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.Reflect;
import com.meituan.android.common.locate.util.SimpleAsyncTask;
import com.meituan.android.common.locate.util.VerifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.http.client.HttpClient;

public class CollectorJarManager {

    /**
     * Entry class looked up inside the loaded jar; the start, manual record and stop calls all go
     * through it.
     */
    private static final String COLLECT_JAR_CLASS = "com.sankuai.meituan.location.collector.LocationCollector";
    private static CollectorJarManager instance = null;
    /**
     * Static, so shared by every caller; empty until entryCollector reads the version, and reset
     * to empty when the jar proves incompatible or its start call throws.
     */
    private static String mCollectVersion = "";

    /**
     * Non-null only between a successful load and the next unload or invalidation; hasLoadedJar
     * and recordLocManually test it to know whether a jar is live.
     */
    private DexClassLoader classLoader = null;
    private Context myContext = null;
    /**
     * Set before a download task starts and cleared in its onPostExecute, so a second start during
     * a download is refused instead of starting another fetch.
     */
    private volatile boolean isDownloading = false;
    private static final String TAG="CollectorJarManager ";
    private CollectorJarManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        myContext = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance; calls after the first ignore their context argument.
     */
    public synchronized static CollectorJarManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectorJarManager(context);
        }
        return instance;
    }

    /**
     * Drops only the static reference; a loaded jar and its files are left as they are.
     */
    public synchronized static void destoryInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public synchronized boolean hasLoadedJar(){
        return classLoader != null;
    }
    public static String getCollectVersion() {
        return mCollectVersion;
    }

    /**
     * Reads the static field collectver through the given loader; a non-String value, a missing
     * class or any error gives an empty string, which isCollectJarCompatibleWithSDK treats as
     * incompatible.
     */
    public static String getCurrentCollectVersion(ClassLoader cl) {
        try {
            Object verObj = Reflect.getStaticProp(cl,
                    "com.sankuai.meituan.location.collector.provider.CollectorDataBuilder", "collectver");

            if (verObj instanceof String) {
                return (String) verObj;
            }
            return "";
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * Stops the running collector first, then forgets the loader and deletes the dex cache files
     * and the jar; failures are only logged.
     */
    public synchronized void clearCollectorJar() {
        try {
            unloadOldJar(myContext);
            dealInvaildJar(myContext, true);
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    public synchronized void startCollectorJar(final Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = ConfigCenter.getConfigSharePreference(context.getApplicationContext());

        // The switch defaults to false, so nothing starts until the config has turned reporting
        // on.
        if (!sp.getBoolean("enable_report", false)) {
            LogUtils.d("CollectorJarManager need report" + sp.getBoolean("enable_report", false));
            return;
        }

        if (CollectorJarDownloader.needUpdateJar(context)) {
            updateAndStartCollectJar(context);
        } else {
            try {
                entryCollector(context);
            } catch (Throwable e) {
                LogUtils.log(CollectorJarManager.class, e);
            }
        }
    }

    /**
     * Returns false when a download is already running; otherwise returns true at once, before the
     * download result is known. Not synchronized itself, but its only caller, startCollectorJar,
     * is.
     */
    private boolean updateAndStartCollectJar(final Context context) {
        boolean isok = true;
        LogUtils.d("CollectorJarManager startCollectorJar need new jar downloading " + isDownloading);
        if (isDownloading) {
            isok = false;
        } else {
            isDownloading = true;
            SimpleAsyncTask<Boolean> updateStartJarTask = new SimpleAsyncTask<Boolean>() {
                protected Boolean doInBackground(final Void... params) {
                    // Runs off the calling thread; the result says whether a new jar was fetched.
                    return CollectorJarDownloader.fetchCollectorFile(context);
                }

                protected void onPostExecute(Boolean result) {
                    // On success, copies update_time into last_update_time so the stored last
                    // update matches the jar just fetched.
                    if (result) {
                        try{
                        SharedPreferences sp = ConfigCenter.getConfigSharePreference(context.getApplicationContext());
                            sp.edit().putLong("last_update_time",
                                    sp.getLong("update_time", 0))
                                    .apply();
                               } catch (Exception e){
                            LogUtils.log(getClass(),e);
                        }
                    }
                    // The old collector is stopped only when a new jar arrived, which clears the
                    // loader so entryCollector loads the fresh file; after a failed download the
                    // current loader is kept and reused.
                    if (result) {
                        unloadOldJar(context);
                    }
                    // Cleared whether or not the download worked, so a later start can try again.
                    isDownloading = false;
                    try {
                        // Runs even after a failed download, so a jar already on disk is still
                        // entered.
                        CollectorJarManager.this.entryCollector(context);
                    } catch (Throwable e) {
                        Alog.w("CollectorJarManager", "entryCollector exception: " + e.getMessage());
                        LogUtils.log(CollectorJarManager.class, e);
                    }
                }
            };
            updateStartJarTask.execute();
        }

        return isok;
    }

    /**
     * Gives false when no jar is loaded or any reflective step fails; otherwise the Boolean that
     * the jar's recordLocManually returns.
     */
    public synchronized boolean recordLocManually(Location location) {
        boolean result = false;
        if (classLoader == null) {
            return result;
        }
        try {
            Class reportClass = classLoader.loadClass(COLLECT_JAR_CLASS);
            Method recordMethod = reportClass.getMethod("recordLocManually", Location.class);
            recordMethod.setAccessible(true);
            result = (Boolean) recordMethod.invoke(reportClass, location);
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        return result;
    }

    private synchronized void loadCollectorJar(Context context) {

        // Does nothing when a loader already exists, so repeated entries reuse it.
        if (classLoader == null) {
            if (context == null) {
                LogUtils.d("CollectorJarManager classLoader null and context null");
                return;
            }
            String jarPath = CollectorJarDownloader.getCollectJarFile(context).getAbsolutePath();
            // 加jar包签名验证～
            try {
                // A null certificate on either side or any byte difference aborts without creating
                // a loader; the jar file stays on disk and classLoader stays null.
                byte[] apkSign = VerifyUtils.getSelfCert(context);
                byte[] jarSign = VerifyUtils.getApkSignInfo(jarPath);
                if (apkSign == null || jarSign == null || !Arrays.equals(apkSign, jarSign)) {
                    LogUtils.d("check jar Sign failed!");
                    LogUtils.d("apkSign :" + apkSign);
                    LogUtils.d("jarSign :" + jarSign);
                    CrashReporter.report(null, "check jar Sign failed!");
                    return;
                }
            } catch (Exception e) {
                CrashReporter.report(e);
                LogUtils.d("Check jar Sign exception :" + e.getMessage());
                return ;
            }
            try {
                //清理dexopt文件
                File file = new File(jarPath.replace(".jar", ".odex"));
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                LogUtils.d("delete odex exception :" + e.getMessage());
            }
            //使用之前先验证一下
            File jarFile = CollectorJarDownloader.getCollectJarFile(context);
            if (jarFile == null || !jarFile.exists()) {
                LogUtils.d("no jar exist,no load");
                return;
            }
            // Optimized dex output goes to a cache subfolder named from ProcessInfoProvider's
            // process name, so each process gets its own folder.
            File optimizedDexOutputPath = new File(context.getCacheDir().getAbsolutePath() + "/" + ProcessInfoProvider.getInstance(context).getDirSafeProcessName() + "/");
            if (!optimizedDexOutputPath.exists()) {
                optimizedDexOutputPath.mkdirs(); //创建文件夹
            }
            try {
                // The parent is this class's loader, so the jar resolves host types such as
                // Context and HttpClient to the same classes the reflective calls pass in.
                classLoader = new DexClassLoader(jarPath,
                        optimizedDexOutputPath.getAbsolutePath(), null,
                        CollectorJarManager.class.getClassLoader());
            } catch (Exception e) {//捕捉创建异常
                // A jar that cannot become a loader is deleted along with its dex cache.
                dealInvaildJar(context, true);
                LogUtils.d("loadCollectorJar classloader create exception" + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when the jar's start method was invoked and returned true; every other
     * path returns false.
     */
    private synchronized boolean entryCollector(Context context) {

        boolean result = false;
        Boolean isExecMethodOk = false;
        String AlogTag="entryCollector";
        // This remote switch defaults to true, unlike enable_report, so only an explicit false
        // blocks the collector.
        final boolean isCtrlEnableCollector = ConfigCenter.getConfigSharePreference(context)
                .getBoolean("CTRL_ENABLE_COLLECTOR_JAR",
                        true);

        if (!isCtrlEnableCollector) {
            return result;
        }
        if (!LocationInfoReporter.getReportEnable(context)) {
            LogUtils.d("CollectorJarManager user not allow report");
            return result;
        }

        // A failed signature check or missing jar leaves classLoader null, which the next check
        // turns into a false return.
        loadCollectorJar(context);
        Class reportClass = null;
        if (classLoader == null) {
            Alog.w(AlogTag," classLoader null");
            LogUtils.d("CollectorJarManager can not load jar");
            return result;
        }
        try {
            reportClass = classLoader.loadClass(COLLECT_JAR_CLASS);
        } catch (Exception e) {
            dealInvaildJar(context, true);
            LogUtils.d("collector jar load exception");
            reportClass = null;
        }

        if (reportClass == null) {
            LogUtils.d("CollectorJarManager can not find the reportClass");
            return isExecMethodOk;
        }

        try {
            // Errors from this init are swallowed so starting the collector goes on.
            MegrezInit.ensureInit(context);
        }catch (Throwable e){

        }

        // Optional step; a jar without the setter is still started.
        trySetRetrofitRequesterInCollector(reportClass);

        Method reportMethod = null;
        try {
            // A jar lacking startReportNew(Context, HttpClient) is treated as invalid and deleted
            // just below.
            reportMethod = reportClass.getMethod("startReportNew", Context.class, HttpClient.class);
        } catch (NoSuchMethodException e) {
            LogUtils.d("CollectorJarManager not found start Method.it maybe a old jar");
        }

        if (reportMethod == null) {
            dealInvaildJar(context, true);
            Alog.w(AlogTag," reportMethod null");
            LogUtils.d("CollectorJarManager can not start collect, startReportMethod null");
            return isExecMethodOk;
        }
        try {
            mCollectVersion = getCurrentCollectVersion(classLoader);
            LogUtils.d("colver:" + mCollectVersion);
            // The version gate runs before the start call; the null receiver means startReportNew
            // is called as a static method, with the client from LocationInfoReporter.
            if (isCollectJarCompatibleWithSDK(mCollectVersion)) {
                isExecMethodOk = (Boolean) reportMethod
                        .invoke(null, context, LocationInfoReporter.getThreadSafeClient());
            } else {

                Alog.w(AlogTag," not compatible");
                LogUtils.d("old jar not compatible,delete it and redownload");
                dealInvaildJar(context, true);
                // Reset so getCollectVersion does not report a jar that was never started.
                mCollectVersion = "";
            }
        } catch (Exception e) {
            dealInvaildJar(context, true);
            mCollectVersion = "";
            Alog.w(AlogTag," invoke reportMethod exception: " + e.getMessage());
            LogUtils.log(CollectorJarManager.class, e);
        }

        LogUtils.d("CollectorJarManager invoke success " + isExecMethodOk);
        return isExecMethodOk;
    }

    /**
     * Looks up a declared setRetrofitRequester(Object) and calls it statically with the shared
     * requester; a missing method, a null requester or a failed call just skips the handoff.
     */
    private void trySetRetrofitRequesterInCollector(Class reportClass){
        Method m = null;
        try {
            m = reportClass.getDeclaredMethod("setRetrofitRequester", Object.class);

            LogUtils.d("CollectorJarManager setRetrofitRequester");
        } catch (Throwable e) {
            LogUtils.d("CollectorJarManager not found retrofit set method.it maybe a old jar");
            m = null;
        }

        if (m == null) {
            return;
        }
        RetrofitNetworkRequester retrofitNetworkRequester = RetrofitNetworkRequester.getInstance();

        if (retrofitNetworkRequester != null) {
            try {
                boolean ok = (boolean) m.invoke(null, retrofitNetworkRequester);
                LogUtils.d("CollectorJarManager setRetrofit:" + ok);
            } catch (Throwable e) {
                LogUtils.d("CollectorJarManager invoke retrofit method failed");
            }
        }
    }

    /**
     * Parses everything after the first seven characters as an integer, e.g. "abcdefg20" gives 20
     * and passes, "abcdefg17" gives 17 and fails; empty, shorter or non-numeric strings fail
     * through the catch.
     */
    private boolean isCollectJarCompatibleWithSDK(String colVer) {
        boolean isok = false;
        if (!TextUtils.isEmpty(colVer)) {
            try {
                String number = colVer.substring(7);
                int nNum = Integer.parseInt(number);
                LogUtils.d("CollectorJarManager collector code number:" + nNum);
                if (nNum >= 18) {
                    isok = true;
                }
            } catch (Throwable e) {
                LogUtils.log(CollectorJarManager.class, e);
            }
        }

        return isok;
    }

    /**
     * Always clears the loader and dex cache files; isRmJar also deletes the jar. It does not call
     * stopCollector, so callers that may have a running collector call unloadOldJar first.
     */
    private synchronized void dealInvaildJar(Context context, boolean isRmJar) {
        classLoader = null;
        //delete dex cache file.
        deleteDexCacheFile(context);
        if (isRmJar) {
            //remove the jar file
            File file = CollectorJarDownloader.getCollectJarFile(context);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Same steps as clearCollectorJar but with the caller's context and catching any Throwable.
     */
    public synchronized void removeJarFile(Context context) {
        try {
            unloadOldJar(context);
            dealInvaildJar(context, true);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    /**
     * Calls the jar's static stopCollector and then drops the loader. A missing class or a failing
     * stop call drops the loader through dealInvaildJar while keeping the jar file; when
     * stopCollector itself is not found, the loader is left set.
     */
    public synchronized void unloadOldJar(Context context) {
        if (classLoader != null) {
            Class reportClass = null;
            try {
                reportClass = classLoader.loadClass(COLLECT_JAR_CLASS);
            } catch (ClassNotFoundException e) {
                dealInvaildJar(context, false);
                LogUtils.log(CollectorJarManager.class, e);
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            if (reportClass != null) {
                Method destoryMethod = null;
                try {
                    destoryMethod = reportClass.getMethod("stopCollector");
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                }
                if (destoryMethod == null) {
                    LogUtils.d("CollectorJarManager can not destory collector jar, destoryMethod null");
                } else {
                    try {
                        destoryMethod.invoke(null);
                    } catch (IllegalAccessException e) {
                        dealInvaildJar(context, false);
                        LogUtils.log(CollectorJarManager.class, e);
                    } catch (InvocationTargetException e) {
                        dealInvaildJar(context, false);
                        LogUtils.log(CollectorJarManager.class, e);
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }

                    // Runs after the stop attempt whatever its outcome, so the cache files and
                    // loader are cleared even if stopCollector threw.
                    deleteDexCacheFile(context);
                    classLoader = null;
                }

            }
        }
    }

    /**
     * Deletes only plain files at the top level of the cache dir whose names contain
     * "collectReport"; subfolders are not entered. A null context, cache dir or listing makes it a
     * no-op.
     */
    private synchronized void deleteDexCacheFile(Context context) {
        if (context == null) {
            return;
        }

        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return;
        }

        File[] fs = cacheDir.listFiles();
        if (fs == null) {
            return;
        }

        LogUtils.d("CollectorJarManager deleteDexCacheFile");
        for (File sf : fs) {
            if (!sf.isDirectory()) {
                if (sf.getName().contains("collectReport")) {
                    LogUtils.d("CollectorJarManager deleteDexCacheFile OK " + sf.getName());
                    sf.delete();
                }
            }
        }
    }
}
