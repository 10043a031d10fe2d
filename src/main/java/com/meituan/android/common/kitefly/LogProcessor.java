/*
 * Turns log records into uploads: processors are chained through mNext to pass each log or batch
 * along, and the base class does the shared work of converting, uploading through the uploader and
 * falling back to the database cache when sending fails. All instances share static state: a
 * single-thread executor that runs flushes and cached uploads in order, an in-memory list of
 * pending logs, and flags that make the first-construction work and the lifecycle registration
 * happen once per process. Cached logs are re-sent when the first processor is built and whenever
 * the last started activity stops. A new upload only starts after REQUEST_GAP seconds, and the
 * time of the last successful send is kept in a cache file guarded by ProcessLock.
 */
package com.meituan.android.common.kitefly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.common.kitefly.utils.CommonInfoUtils;
import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.kitefly.utils.Logw;
import com.meituan.android.common.kitefly.utils.ProcessLock;
import com.meituan.android.common.kitefly.utils.RobustApkHashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogProcessor {

    /**
     * Next processor in the chain; when it is null, process returns false and the chain ends here.
     */
    LogProcessor mNext;
    final Context mContext;
    protected final com.meituan.android.common.kitefly.LogCacher mCacher;
    private final com.meituan.android.common.kitefly.LogUploader mUploader;
    /**
     * One worker thread for the whole process, so clearing, flushing and common-info tasks queued
     * here run one at a time in submission order.
     */
    static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final File mRequestTimeFile;

    /**
     * Held on the executor thread while insertBatchDBInner moves logArray into the database.
     */
    static final Object arrayLock = new Object();
    /**
     * Pending logs not yet written to the database; a copy-on-write list, so iterating it during
     * insertion is not disturbed by concurrent appends.
     */
    static List<com.meituan.android.common.kitefly.Log> logArray = new CopyOnWriteArrayList<com.meituan.android.common.kitefly.Log>();

    /**
     * Minimum seconds between two cached uploads started by clearDB; it is compared as REQUEST_GAP
     * * 1000, so 5 means 5000 ms.
     */
    static int REQUEST_GAP = 5;
    static int REQUEST_THRESHOLD = 20;
    static int BATCH_THRESHOLD = 200;
    /**
     * When true and on Wi-Fi, each upload also stores a ratio log with its result, compressed size
     * and averaged created time.
     */
    static boolean CALCULATE_INDEX = false;

    /**
     * Set by the first constructor, so the start-up upload attempt and the common-info report are
     * queued once per process, not once per instance.
     */
    private volatile static boolean isFirst = false;
    /**
     * Becomes true only after a callback was actually registered, so a call whose context has no
     * Application can be retried later.
     */
    private static boolean isApplicationRegister = false;
    private static final Object cacheLock = new Object();// 上传db缓存log实例锁

    LogProcessor(Context context, LogCacher cacher, LogUploader uploader) {
        this.mContext = context;
        this.mCacher = cacher;
        this.mUploader = uploader;
        // Holds the time of the last successful cached upload; clearDBInner reads it to enforce
        // REQUEST_GAP.
        mRequestTimeFile = new File(mContext.getCacheDir() + "/kitefly", "last_notrealtime_request_time");
        // Both tasks only go to the executor here, so construction returns without touching the
        // database or network.
        if (!isFirst) {
            clearDB();
            reportCommonInfo(context);
            isFirst = true;
        }
    }

    /**
     * Runs on the executor; when CommonInfoUtils.init reports success, a common_info log carrying
     * the APK hash is stored in the database instead of being sent, so it goes out with the next
     * cached upload.
     */
    private void uploadCommonInfo(Context context) {
        if (CommonInfoUtils.init(context)) {
            Map<String, Object> kMap;
            kMap = new HashMap<>();
            String apkhash = RobustApkHashUtils.readRobustApkHash(context);
            kMap.put("apkhash", apkhash);

            com.meituan.android.common.kitefly.Log commonInfoLog = new com.meituan.android.common.kitefly.Log.Builder("")
                    .tag("common_info")
                    .status(1)
                    .optional(kMap)
                    .ts(System.currentTimeMillis())
                    .build();
            justcachingInDB(commonInfoLog);
        }
    }

    /**
     * Only queues the attempt; the gap check and upload happen later on the executor thread.
     */
    private void clearDB() {
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    clearDBInner();

                }
            });
        }
    }

    private void reportCommonInfo(final Context context) {
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    uploadCommonInfo(context);
                }
            });
        }
    }

    /**
     * 插入列表里暂时没读取的数据。
     */
    private void insertExistLog() {
        // Queued on the single executor, so the flush runs after every task queued before it.
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (arrayLock) {
                        insertBatchDBInner();
                    }
                }
            });
        }
    }

    /**
     * 把本地列表中暂存的日志批量插入数据库。
     */
    boolean insertBatchDBInner() {
        boolean result = false;
        // Nothing is written for an empty list, and the list is cleared only when the whole insert
        // succeeds, so a failed insert keeps the logs for the next flush.
        if (logArray != null && mCacher != null && logArray.size() != 0) {
            result = mCacher.insertLogs(logArray);
            if (result) {
                logArray.clear();
            }
        }

        return result;
    }

    private void clearDBInner() {
        ProcessLock lock = null;
        try {
            // ProcessLock is held across reading the stored time, uploading and writing the time
            // back, so the gap check and its update happen under that one lock.
            lock = ProcessLock.lock(mContext);
            long lastTime = obtainRequestTime();
            long current = System.currentTimeMillis();
            // obtainRequestTime returns -1 when no time is stored, so the first run always passes;
            // with a stored 10000 ms, a run at 14999 ms is skipped and one at 15000 ms uploads.
            if (current - lastTime >= REQUEST_GAP * 1000) {
                Logw.i("FLY_DEBUG", "clearDBInner~");
                boolean result = reportCachedLog();
                if (result) {
                    // The time is saved only when every group was sent, so a partial failure lets
                    // the next trigger retry without waiting out the gap.
                    cacheRequestTime(current);
                }

            }
        } catch (Throwable t) {
        } finally {
            // Errors above are swallowed, but the lock is still released.
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Hooks the activity lifecycle once per process, using the context itself when it is an
     * Application and otherwise its application context.
     */
    void registerApplicationCallback(Context context) {
        if (!isApplicationRegister) {
            if (context instanceof Application) {
                registerApplicationCallbackInner((Application) context);
                isApplicationRegister = true;
            } else {
                Context appContext = context.getApplicationContext();
                if (appContext != null && appContext instanceof Application) {
                    registerApplicationCallbackInner((Application) appContext);
                    isApplicationRegister = true;
                }
            }
        }
    }

    private void registerApplicationCallbackInner(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Count of activities started but not yet stopped; zero or below means none is
                // visible.
                private AtomicInteger count = new AtomicInteger(0);

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    try {
                        if (activity != null) {
                            count.incrementAndGet();
                        }
                    } catch (Throwable ignored) {
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    try {
                        if (activity != null) {
                            count.decrementAndGet();
                        }
                        // When the last started activity stops, pending logs are flushed to the
                        // database and then a cached upload is queued; both go to the single
                        // executor, so the flush finishes before the upload reads the database.
                        if (count.get() <= 0) {
                            insertExistLog();
                            clearDB();
                        }
                    } catch (Throwable ignored) {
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
    }

    /**
     * Reads the single long that cacheRequestTime serialized; a missing file or any read error
     * gives -1.
     */
    private long obtainRequestTime() {
        ProcessLock lock = null;
        try {
            lock = ProcessLock.lock(mContext);
            File file = mRequestTimeFile;
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    long time = ois.readLong();
                    ois.close();
                    return time;
                } finally {
                    fis.close();
                }
            }
        } catch (Throwable t) {
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the file with a freshly serialized long; if any step fails the partial file is
     * deleted, so obtainRequestTime falls back to -1 rather than reading a broken value.
     */
    private void cacheRequestTime(long requestTime) {
        ProcessLock lock = null;
        File file = mRequestTimeFile;
        try {
            lock = ProcessLock.lock(mContext);
            if (file.exists()) {
                file.delete();
            }
            // Creates the kitefly cache directory on the first write.
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeLong(requestTime);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Throwable t) {
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception ignored) {
            }
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Base step of the chain: hands the log to mNext and returns its result. At the end of the
     * chain it returns false, and any throwable is stored as a crash log and also yields false.
     */
    boolean process(com.meituan.android.common.kitefly.Log log) {
        boolean result = false;
        try {
            if (mNext == null) {
                Logw.i("FLY_DEBUG", "BaseProcessor end request~");
            } else {
                result = mNext.process(log);
            }
        } catch (Throwable e) {
            reportSelf(e);
        }
        return result;
    }

    /**
     * Batch form of process(Log), with the same end-of-chain and error handling.
     */
    boolean process(List<com.meituan.android.common.kitefly.Log> logs) {
        boolean result = false;
        try {
            if (mNext == null) {
                Logw.i("FLY_DEBUG", "BaseProcessor end request~");
            } else {
                result = mNext.process(logs);
            }
        } catch (Throwable e) {
            reportSelf(e);
        }
        return result;
    }

    /**
     * Returns false for null, which reportSelf and reportInputLog pass when LogUtils could not
     * build a log; otherwise returns the cacher's insert result.
     */
    boolean justcachingInDB(com.meituan.android.common.kitefly.Log log) {
        boolean id;
        if (log == null) {
            return false;
        }
        id = mCacher.inserLog(log);
        return id;
    }

    /**
     * Stores an internal error as a crash log in the database; everything is swallowed so that
     * reporting a failure never throws back into the caller.
     */
    void reportSelf(Throwable e) {
        try {
            if (e != null) {
                com.meituan.android.common.kitefly.Log log = LogUtils.reportLocalCrash(e);
                justcachingInDB(log);
            }
        } catch (Throwable ignored) {
        }


    }


    /**
     * Returns the rounded-up average of all quoted ts values in the content, not their maximum: ts
     * 10 and 13 give 23 / 2 = 11.5, rounded up to 12. With no match, or on any error, it returns
     * the current time in seconds.
     */
    private long computeMaxCreatedTime(String content) {
        long ts = 0;
        try {
            List<Long> aTss = new ArrayList<>();
            // Group 2 captures the digits of a field written like "ts": "123"; unquoted numbers
            // are not matched.
            String regex = "\"ts\":(\\s)*\"(\\d+)\"";
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(content);
            while (m.find()) {
                long aTs = Long.valueOf(m.group(2).trim());
                aTss.add(aTs);
            }
            int maxSize = aTss.size();
            if (maxSize == 0) {
                ts = System.currentTimeMillis() / 1000;
            } else {
                long sum = 0;
                for (long aTs : aTss) {
                    sum += aTs;
                }
                BigDecimal aver = new BigDecimal(sum);
                BigDecimal length = new BigDecimal(aTss.size());
                // Rounding mode 0 is BigDecimal.ROUND_UP, so any fraction rounds away from zero.
                ts = aver.divide(length, 0).longValue();
            }

        } catch (Throwable e) {
            ts = System.currentTimeMillis() / 1000;
        }
        return ts;
    }

    /**
     * Uploads one prepared content string and returns whether it was accepted. A null uploader
     * result (empty content, compression failure, exception or null response) counts as failure
     * and skips the ratio statistics.
     */
    boolean reportInputLog(String content) {
        Logw.i("FLY_DEBUG", "reportInputLog content:" + content);
        LostRatioStatistics.reportLogic(mContext, content);
        boolean result = true;
        UploaderResult uploaderResult = mUploader.triggerNetOpt(content);
        if (uploaderResult == null) {
            result = false;
        } else {
            Logw.i("FLY_DEBUG", "reportInputLog result:" + uploaderResult.isResult);
            LostRatioStatistics.calculateRatio(mContext);
            // The ratio log goes into the database rather than straight to the network, so it is
            // sent with a later cached upload.
            if (CommonUtils.isWifiConnected(mContext) && CALCULATE_INDEX) {
                long createdTime = computeMaxCreatedTime(content);
                Logw.i("FLY_DEBUG", "reportInputLog createdTime:" + createdTime);
                com.meituan.android.common.kitefly.Log log = LogUtils.reportLocalRatio(uploaderResult.isResult, uploaderResult.traffic, createdTime);
                justcachingInDB(log);
            }
            result = uploaderResult.isResult;
        }

        return result;
    }

    /**
     * Sends one log at once; if the upload fails, the log is stored so reportCachedLog can retry
     * it. Conversion or upload exceptions are reported through reportSelf and return false without
     * caching the log.
     */
    boolean reportQuickly(com.meituan.android.common.kitefly.Log log) {
        try {
            String content = LogConvertor.populateLog(mContext, log);
            boolean result = reportInputLog(content);
            if (!result) {
                justcachingInDB(log);
            }
            return result;
        } catch (Throwable e) {
            Logw.e("FLY_DEBUG", "LogProcessor reportQuickly", e);
            reportSelf(e);
            return false;
        }
    }

    /**
     * Uploads every cached group and deletes a group's rows only when that group was sent, so
     * failed groups stay for the next run. Returns true only if the query and every group
     * succeeded.
     */
    boolean reportCachedLog() {
        // cacheLock is static, so cached uploads from all instances run one at a time.
        synchronized (cacheLock) {
            boolean result = true;
            try {
                Map<String, List<LogEntity>> resultMap = mCacher.queryLogs();
                Map<String, List<LogEntity>> map = LogConvertor.populateCacheLog(mContext, resultMap);
                // Each key is a ready-to-send content string and its value holds the database rows
                // it was built from; their _id values are deleted after success.
                for (Map.Entry<String, List<LogEntity>> entry : map.entrySet()) {
                    boolean temp = reportInputLog(entry.getKey());
                    result = result & temp;
                    if (temp) {
                        for (LogEntity logEntity : entry.getValue()) {
                            mCacher.deleteUploadedLog(String.valueOf(logEntity._id));
                        }
                    }
                }
            } catch (Exception e) {
                result = false;
                Logw.e("FLY_DEBUG", "LogProcessor reportCachedLog", e);
                reportSelf(e);
            }
            // When there is nothing to send, result stays true and the stored time is still
            // refreshed.
            if (result) {
                cacheRequestTime(System.currentTimeMillis());
            }
            return result;
        }
    }
}
