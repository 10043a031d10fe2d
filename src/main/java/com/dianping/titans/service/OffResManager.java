/*
 * Keeps offline resource bundles for each scope up to date and limits the disk space they use.
 * triggerOffBundleUpdate queues an OffBundleUpdateTask on the service worker pool. That task asks
 * the bundle endpoint for the latest version and downloads either a full bundle or a binary diff.
 * All writing, patching and parsing of those files then runs on one background handler thread, so
 * these steps run one at a time in the order they were posted. Parsed resources are copied into
 * per-scope cache files; any that cannot be written are parked in a tmp dir and retried later by
 * RetryUpdateRunnable, while triggerSpaceClean deletes per-scope caches once their total size
 * passes a limit.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.bsdiff.BSPatchUtil;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class OffResManager {

    private static final String TAG = "knb_orm";
    private static final String BUNDLE_URL_FORMAT = "https://bundle.example/bundle/%s/latest?scope=%s&group=%s";
    /**
     * Cleaning starts only when the counted total is above 100 MiB (104,857,600 bytes).
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Once cleaning has started, it deletes scope by scope until the total falls below 75 MiB, so
     * a clean that reaches this limit frees more than 25 MiB.
     */
    private static final long CLEAN_THRESHOLD_CACHE_SIZE = 75 * 1024 * 1024;

    /**
     * A single looper thread that puts all bundle file work in one order: deleting the tmp dir,
     * deleting bundle dirs, writing, patching and parsing bundles, and retrying parked resources.
     */
    private static final HandlerThread sBundleThread = new HandlerThread("sbht");
    /**
     * Stays null if starting the thread fails outside debug mode; both trigger methods check it
     * before doing any work.
     */
    private static Handler sBundleHandler;

    static {
        // In debug builds a failure to start the thread is rethrown, so it surfaces when the class
        // loads; otherwise the handler is left null.
        try {
            sBundleThread.start();
            sBundleHandler = new Handler(sBundleThread.getLooper());
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            } else {
                sBundleHandler = null;
            }
        }
    }

    /**
     * Returns true only when the update task was queued. A null request returns false with no
     * callback. A missing handler or a failed manager setup reports "env error" and an empty scope
     * reports "ill request", both through the listener on the calling thread.
     */
    public static boolean triggerOffBundleUpdate(Context ctx, final OffBundleRequest request) {
        boolean trigger = false;
        if (request != null) {
            final OffBundleRequest.IRequestListener listener = request.listener;
            if (sBundleHandler != null && ServiceWorkerManager.createInstance(ctx)) {
                if (TextUtils.isEmpty(request.scope)) {
                    if (listener != null) {
                        listener.onFinished(request, new RuntimeException("ill request"));
                    }
                } else {
                    // Queues a retry of resources left in the tmp dir by earlier runs; because it
                    // is posted first on the bundle thread, it runs before any file work this
                    // update posts later.
                    sBundleHandler.post(new RetryUpdateRunnable());
                    ServiceWorkerManager.getInstance().getThreadPoolExecutor().execute(new OffBundleUpdateTask(request));
                    trigger = true;
                }
            } else {
                if (listener != null) {
                    listener.onFinished(request, new RuntimeException("env error"));
                }
            }
        }
        return trigger;
    }

    /**
     * Does nothing if the manager cannot be created or the bundle thread is missing. The work runs
     * on the pool, and any error is swallowed and logged only in debug.
     */
    public static void triggerSpaceClean(Context context) {
        if (ServiceWorkerManager.createInstance(context) && sBundleHandler != null) {
            ServiceWorkerManager.getInstance().getThreadPoolExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        File base = FileUtil.getBaseDir();
                        // Plain files lying directly in the base dir are deleted outright; only
                        // subdirectories are kept and counted.
                        File[] oldCaches = base.listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isFile();
                            }
                        });
                        if (oldCaches != null) {
                            for (File f : oldCaches) {
                                f.delete();
                            }
                        }

                        long totalSize = FileUtil.getFileSize(base);
                        /*
                         * The tmp dir is deleted on the bundle thread, so its size is left out of the total.
                         * */
                        long tmpSize = FileUtil.getFileSize(FileUtil.getTmpDir());
                        // The deletion is posted to the bundle thread rather than done here, so it
                        // cannot run in the middle of a parse or a retry that is using the tmp
                        // dir.
                        if (tmpSize > 0) {
                            sBundleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.deleteFileForce(FileUtil.getTmpDir());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            totalSize = totalSize-tmpSize;
                        }

                        // Scopes are taken in the order the usage set yields them. Example: with
                        // 120 MiB in use, scope A's loose files free 20 MiB (100 MiB left, not
                        // below 75), then its bundle frees 30 MiB (70 MiB left), and the loop
                        // stops with A still recorded as used. A scope whose two deletions both
                        // leave the total at 75 MiB or more is dropped from the usage record, and
                        // the next scope is tried.
                        if (totalSize > MAX_CACHE_SIZE) {
                            CacheManager cacheManager = CacheManager.getInstance();
                            Set<String> usage = cacheManager.getScopeUsage();
                            for (String scope : usage) {
                                // delete other
                                totalSize -= deleteScopeCacheFile(scope, false);
                                if (totalSize < CLEAN_THRESHOLD_CACHE_SIZE) {
                                    break;
                                }

                                // delete bundle
                                totalSize -= deleteScopeCacheFile(scope, true);
                                if (totalSize < CLEAN_THRESHOLD_CACHE_SIZE) {
                                    break;
                                }

                                cacheManager.removeUsage(scope);
                            }
                        }
                    } catch (Throwable e) {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, null, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes a scope's cached resource files, and also its bundle dir when deleteBundle is set,
     * and returns the number of bytes counted as freed. The bundle dir size is counted at once,
     * although its deletion is only posted to the bundle thread, so callers treat the space as
     * freed before it actually is.
     */
    private static long deleteScopeCacheFile(String scope, boolean deleteBundle) throws IOException {
        long len = 0L;
        File file = FileUtil.getScopeDir(scope);
        // A missing scope dir frees nothing and returns 0; the bundle is then left alone even when
        // deleteBundle is set.
        if (file.exists()) {
            if (deleteBundle) {
                final File bundleDir = FileUtil.getOffBundleDir(scope);
                len += FileUtil.getFileSize(bundleDir);
                sBundleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.deleteFileForce(bundleDir);
                    }
                });
            }
            // Subdirectories are skipped. Only files whose delete succeeds add their length and
            // lose their cache record.
            for (File f : file.listFiles()) {
                if (!f.isDirectory()) {
                    String key = f.getName();
                    // The length is read before deleting, because File.length returns 0 for a file
                    // that no longer exists.
                    long length = f.length();
                    // A file is touched only when the guard call with (false, true) returns true.
                    // The call with the flags reversed in finally runs even if the delete throws.
                    if (ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
                        try {
                            if (f.delete()) {
                                len += length;
                                CacheManager.getInstance().removeCacheInfo(scope, key);
                            }
                        } finally {
                            ResourceRWGuarder.checkAndSetWrite(key, true, false);
                        }
                    }
                }
            }
        }
        return len;
    }

    /**
     * Removes a scope's files and its bundle on the pool without waiting for the result; failures
     * are only logged, and only in debug.
     */
    static void clearScopeAsync(final String scope) {
        ServiceWorkerManager.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteScopeCacheFile(scope, true);
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * Runs one update for one request on a pool thread. It queries the latest bundle version, then
     * hands the download to bundleFlow or diffFlow, whose file work continues on the bundle
     * thread. Every outcome is reported through notifyCallback, where a null Throwable means
     * success.
     */
    private static class OffBundleUpdateTask implements Runnable {

        final OffBundleRequest request;
        /**
         * Time at which the bundle body was received. download sets it and parse passes it to
         * OffBundleParser.parse, so download must run before parse.
         */
        long stamp;

        OffBundleUpdateTask(OffBundleRequest request) {
            this.request = request;
        }

        /**
         * Returns the body stream of a successful response, or null for a failed status or an
         * empty body. The stream is left open so the bundle thread can read it.
         */
        private InputStream download(String url) throws IOException {
            InputStream is = null;
            Retrofit retrofit = ServiceWorkerManager.getInstance().getRetrofit();
            Api api = retrofit.create(Api.class);
            Response<ResponseBody> response = api.load(url).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    stamp = System.currentTimeMillis();
                    is = body.source();
                }
            }
            return is;
        }

        /**
         * On failure with autoRegister set, the scope is unregistered before the listener is told,
         * so the scope does not stay registered after its update failed.
         */
        private void notifyCallback(Throwable e) {
            if (request.autoRegister && e != null) {
                ServiceWorkerManager.getInstance().unregister(request.scope);
            }
            OffBundleRequest.IRequestListener listener = request.listener;
            if (listener != null) {
                listener.onFinished(request, e);
            }
        }

        /**
         * The diff is downloaded on the pool thread and applied on the bundle thread. bspatch
         * builds the patched file from the current bundle and the diff; then the old bundle is
         * deleted and the patched one is renamed into its place. Only if both of those succeed is
         * the diff removed, the bundle parsed and the new version saved, so the stored version
         * hash changes only after the bundle on disk has changed.
         */
        private void diffFlow(String url, final NetResult.OffBundle bundle) throws IOException {
            final InputStream data = download(url);
            if (data == null) {
                notifyCallback(new RuntimeException("diff download failed"));
            } else {
                sBundleHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String scope = request.scope;

                            File diffFile = FileUtil.getOffBundleDiffFile(scope);
                            FileUtil.writeFileWithClose(diffFile, data);

                            File newBundle = FileUtil.getOffBundlePatchedFile(scope);
                            File oldBundle = FileUtil.getOffBundleFile(scope);

                            BSPatchUtil.bspatch(oldBundle, newBundle, diffFile);
                            if (oldBundle.delete() && newBundle.renameTo(oldBundle)) {
                                diffFile.delete();
                                parse();

                                CacheManager cacheManager = CacheManager.getInstance();
                                cacheManager.saveOffBundleInfo(scope, bundle);
                                notifyCallback(null);
                            } else {
                                notifyCallback(new RuntimeException("delete or rename failed"));
                            }
                        } catch (Throwable e) {
                            try {
                                // Any exception wipes the whole bundle dir, so no half-patched
                                // bundle is left behind to be parsed or patched again.
                                FileUtil.deleteFileForce(FileUtil.getOffBundleDir(request.scope));
                            } catch (Throwable e1) {
                                if (KNBWebManager.isDebug()) {
                                    Log.e(TAG, null, e1);
                                }
                            }

                            notifyCallback(e);
                        }
                    }
                });
            }
        }

        /**
         * Full download: the new bundle is written over the bundle file and parsed, and only then
         * is its version info saved. A failed write or parse therefore leaves the saved version
         * info unchanged.
         */
        private void bundleFlow(final NetResult.OffBundle bundle) throws IOException {
            final InputStream data = download(bundle.url);
            if (data == null) {
                notifyCallback(new RuntimeException("download failed"));
            } else {
                sBundleHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String scope = request.scope;
                            FileUtil.writeFileWithClose(FileUtil.getOffBundleFile(scope), data);
                            parse();

                            CacheManager cacheManager = CacheManager.getInstance();
                            cacheManager.saveOffBundleInfo(scope, bundle);
                            notifyCallback(null);
                        } catch (Throwable e) {
                            notifyCallback(e);
                        }
                    }
                });
            }
        }

        /**
         * Parses the stored bundle file on the bundle thread, called from either flow. The
         * callback decides which resources are needed and writes them into the scope cache.
         */
        private void parse() throws Exception {
            final String scope = request.scope;
            File bundle = FileUtil.getOffBundleFile(scope);
            OffBundleParser.parse(scope, bundle, stamp, new OffBundleParser.ICallback() {

                // Records of resources that failed to reach the cache, keyed by cache key; loaded
                // only when the first such failure happens.
                JSONObject remainResInfo;

                @Override
                public boolean isResNeed(NetResult.OffBundleResInfo info) {
                    boolean need = isOffResYounger(info, request.scope);
                    if (KNBWebManager.isDebug()) {
                        Log.d(TAG, "is res need: " + info.url + " - " + need);
                    }
                    return need;
                }

                private void initRemainResInfo() {
                    // Starts from the existing tmp info file, so leftovers from earlier runs are
                    // kept when onFinish rewrites it. A file that cannot be read or parsed gives
                    // an empty object.
                    if (remainResInfo == null) {
                        try {
                            File file = FileUtil.getTmpOffBundleInfoFile();
                            remainResInfo = new JSONObject(FileUtil.readFile(file));
                        } catch (Exception e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(TAG, null, e);
                            }
                            remainResInfo = new JSONObject();
                        }
                    }
                }

                @Override
                public void onRes(NetResult.OffBundleResInfo info, InputStream stream) {
                    if (info == null || stream == null) {
                        return;

                    }

                    CacheInfo cacheInfo = info.asCacheInfo();
                    try {
                        // The resource is first staged in the tmp dir under its cache key, so it
                        // stays on disk if copying into the scope cache fails.
                        File file = new File(FileUtil.getTmpDir(), cacheInfo.key);
                        FileUtil.writeFileWithClose(file, stream);
                        if (write2cacheWithCloseStream(new FileInputStream(file), cacheInfo)) {
                            file.delete();
                        } else {
                            // keep it in the tmp dir for a later retry
                            info.scope = cacheInfo.scope;
                            initRemainResInfo();
                            remainResInfo.put(cacheInfo.key, info.toString());
                        }
                    } catch (Throwable e) {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, null, e);
                        }
                    }
                }

                @Override
                public void onFinish(List<ServiceConfig> configs) {
                    // The info file is rewritten and a retry is scheduled 5000 ms later on the
                    // bundle thread only when something was left over.
                    if (remainResInfo != null && remainResInfo.length() > 0) {
                        try {
                            File file = FileUtil.getTmpOffBundleInfoFile();
                            FileUtil.writeFile(file, remainResInfo.toString());
                        } catch (Throwable e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(TAG, null, e);
                            }
                        }
                        sBundleHandler.postDelayed(new RetryUpdateRunnable(), 5000);
                    }
                    // Registration uses the configs the parser returned, and happens even when
                    // some resources were left for retry.
                    if (request.autoRegister) {
                        ServiceWorkerManager.getInstance().register(request.scope, configs);
                    }
                }
            });
        }


        @Override
        public void run() {
            try {
                String scope = request.scope;
                CacheManager cacheManager = CacheManager.getInstance();
                NetResult.OffBundle cacheInfo = cacheManager.getOffBundleInfo(scope);
                String bundleVer;
                boolean isFull;
                // Without a saved hash, "unknown" is sent as the version and a full download is
                // forced, since there is no local version to patch.
                if (cacheInfo == null || TextUtils.isEmpty(cacheInfo.hash)) {
                    bundleVer = "unknown";
                    isFull = true;
                } else {
                    bundleVer = cacheInfo.hash;
                    isFull = false;
                }

                String group = request.group;
                if (TextUtils.isEmpty(group)) {
                    group = "default";
                }

                // The version, the encoded scope and the group fill the three %s slots, in that
                // order.
                String url = String.format(BUNDLE_URL_FORMAT, bundleVer, Uri.encode(scope), group);
                if (KNBWebManager.isDebug()) {
                    Log.d(TAG, "request url: " + url);
                }
                Retrofit retrofit = ServiceWorkerManager.getInstance().getRetrofit();
                Api api = retrofit.create(Api.class);

                Response<NetResult.OffBundleResult> response = api.getOffBundle(url).execute();
                if (response == null) {
                    notifyCallback(new RuntimeException("no response"));
                } else {
                    NetResult.OffBundleResult bundleResult = response.body();
                    if (KNBWebManager.isDebug()) {
                        Log.d(TAG, "is full: " + isFull + " url: " + url + " info: " + bundleResult);
                    }
                    if (bundleResult == null) {
                        notifyCallback(new RuntimeException("no bundle result"));
                    } else if (bundleResult.status == 0) {
                        notifyCallback(null);
                    } else {
                        NetResult.OffBundle bundle = bundleResult.bundle;
                        if (bundle == null) {
                            notifyCallback(new RuntimeException("no bundle"));
                        } else if (!TextUtils.isEmpty(bundle.hash) && cacheInfo != null
                                && bundle.hash.equalsIgnoreCase(cacheInfo.hash)) {
                            // A bundle whose hash matches the saved one (ignoring case) is already
                            // current.
                            notifyCallback(null);
                        } else {
                            // A diff is used only when a saved version exists and the response has
                            // a non-empty diff URL; otherwise the full bundle is downloaded.
                            NetResult.OffBundleDiff diff = bundleResult.bundle.diff;
                            //full
                            if (isFull || diff == null || TextUtils.isEmpty(diff.url)) {
                                bundleFlow(bundle);
                            } else {
                                diffFlow(diff.url, bundle);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Failures before the hand-off to the bundle thread are reported here; failures
                // after it are reported from inside the posted runnables.
                notifyCallback(e);
            }
        }
    }

    /**
     * True when the resource is not cached yet or its stamp is strictly newer. Example: a cached
     * stamp of 100 with an incoming 100 gives false, an incoming 101 gives true, and a null info
     * gives false.
     */
    private static boolean isOffResYounger(NetResult.OffBundleResInfo info, String scope) {
        boolean younger = false;
        if (info != null) {
            CacheManager cacheManager = CacheManager.getInstance();
            CacheInfo cacheInfo = cacheManager.getCacheInfo(scope, FileUtil.getCacheKey(info.url, false));
            if (cacheInfo == null || info.stamp > cacheInfo.stamp) {
                younger = true;
            }
        }
        return younger;
    }

    /**
     * Copies a stream into the scope cache file named by the key and records its cache info.
     * Returns true only when the write guard was granted and both steps succeeded. The stream is
     * closed in every case, even when the guard is refused and nothing is read.
     */
    static boolean write2cacheWithCloseStream(InputStream stream, final CacheInfo info) {
        try {
            String scope = info.scope;
            String key = info.key;

            if (ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
                try {
                    File file = new File(FileUtil.getScopeDir(scope), key);
                    FileUtil.writeFileWithClose(file, stream);
                    CacheManager cacheManager = CacheManager.getInstance();
                    cacheManager.saveCacheInfo(info);
                    return true;
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                } finally {
                    ResourceRWGuarder.checkAndSetWrite(key, true, false);
                }
            }
            return false;
        } finally {
            Util.closeCloseable(stream);
        }
    }

    /**
     * Retries, on the bundle thread, copying resources parked in the tmp dir into their scope
     * caches. Files whose names start with "off-bundle-" are left out of the list.
     */
    private static class RetryUpdateRunnable implements Runnable {

        @Override
        public void run() {
            try {
                File tmpDir = FileUtil.getTmpDir();
                File[] res = tmpDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return !name.startsWith("off-bundle-");
                    }
                });

                // With no parked resources, the whole tmp dir is removed, including any files that
                // were left out of the list.
                if (res == null || res.length < 1) {
                    FileUtil.deleteFileForce(tmpDir);
                    return;
                }

                File file = FileUtil.getTmpOffBundleInfoFile();
                // If reading or parsing the info file throws, the run ends here and the tmp files
                // are left as they are.
                JSONObject resInfo = new JSONObject(FileUtil.readFile(file));
                JSONObject remainInfo = new JSONObject();
                for (File f : res) {
                    NetResult.OffBundleResInfo info = Util
                        .fromJson(resInfo.optString(f.getName()), NetResult.OffBundleResInfo.class);
                    // A file is deleted when it has no record, when the cache already holds an
                    // equal or newer copy, or when the copy succeeds. Only files whose copy failed
                    // stay, and their records are carried into the new info file.
                    boolean needDeleteRes = info == null;
                    if (!needDeleteRes && isOffResYounger(info, info.scope)) {
                        if (!write2cacheWithCloseStream(new FileInputStream(f), info.asCacheInfo())) {
                            remainInfo.put(f.getName(), info.toString());
                        } else {
                            needDeleteRes = true;
                        }
                    } else {
                        needDeleteRes = true;
                    }

                    if (needDeleteRes) {
                        f.delete();
                    }
                }

                file = FileUtil.getTmpOffBundleInfoFile();
                // Rewrites the info file with only the records still pending, which drops entries
                // for the files just removed.
                FileUtil.writeFile(file, remainInfo.toString());
                if (remainInfo.length() > 0) {
                    Log.w(TAG, "retry remain: " + remainInfo);
                }
            } catch (Exception e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }
}
