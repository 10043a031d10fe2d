/*
 * Static entry point for logging. init records the application context once and starts
 * LoganManager. w writes an entry, s asks for logs matching tags and a date to be sent, and
 * appenderFlush flushes. Each of these returns early unless init has run and LogReportSwitcher
 * reports "logan" enabled. Each re-reads the remote config through handlerConfig before calling
 * LoganManager. Settings live in package-visible static fields; CLoganProtocol, for instance,
 * reads debug.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logan {
    public static final int ACTION_LOG = 2;
    public static final int CAT_LOG = 5;
    public static final int CODE_LOG = 3;
    public static final int CRASH_LOG = 7;
    /**
     * Milliseconds in one day, used to turn a day count into a duration.
     */
    private static final long DAYS = 86400000;
    /**
     * Defaults are in the units handlerConfig scales them by: days, MB, KB and MB. DEFAULT_QUEUE
     * is used unscaled.
     */
    private static final int DEFAULT_DAY = 7;
    private static final int DEFAULT_FILE_SIZE = 5;
    private static final int DEFAULT_MAX_BUFFER = 32;
    private static final int DEFAULT_MINSDCARD_SIZE = 50;
    private static final int DEFAULT_QUEUE = 50;
    public static final int FATCAT_LOG = 9;
    public static final int INNER_LOG = 1;
    private static final long KB = 1024;
    static final int LOGAN_CallStack = 2;
    static final int LOGAN_NORMAL = 1;
    static final int LOGAN_SNAPSHOT = 3;
    public static final int LUBAN_LOG = 12;
    public static final int LingXi_LOG = 8;
    private static final long MB = 1048576;
    public static final int PUSH_LOG = 6;
    public static final int SEND_LOGAN_ACTION = 1;
    public static final int SEND_LOGAN_DIAGNOSE = 3;
    public static final int SEND_LOGAN_PUSH = 2;
    public static final int SHARKPUSH_LOG = 11;
    public static final int SHARK_LOG = 4;
    public static final int STREAMMONITOR_LOG = 10;
    /**
     * Last config string applied; an identical string is not parsed again.
     */
    static String cacheConfig;
    private static String buildId;
    private static OnLoganProtocolStatus logStatusListener;
    private static OnLisenterUploadStatus uploadStatusListener;
    private static Context mContext;
    private static boolean isHandlerConfiging;
    /**
     * compareAndSet on this lets the body of init run once.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);
    static boolean debug;
    static boolean beta;
    static boolean isCLogan = true;
    /**
     * -1 marks a value as unset; handlerConfig replaces any negative value with its default.
     */
    static int appid = -1;
    static int maxQueue = -1;
    static long maxLogFile = -1;
    static long saveTime = -1;
    static long minSDCard = -1;
    static long bufferSize = -1;

    // Applies the remote config when it changed, then fills in defaults for unset values
    private static void handlerConfig() {
        // Re-entry guard: a nested call returns at once, leaving the values as they are.
        if (isHandlerConfiging) {
            return;
        }
        isHandlerConfiging = true;
        String config = LogReportSwitcher.instance().getLoganConfig();
        // Parsing happens only for a non-empty config that differs from cacheConfig. Otherwise
        // only the defaulting below runs.
        if (!TextUtils.isEmpty(config) && !config.equals(cacheConfig)) {
            try {
                JSONArray array = new JSONArray(config);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each element names its setting in configId and holds the number in
                        // content. A missing or non-numeric content gives that setting's default.
                        if (obj.has("configId") && "logan_maxQueue".equals(obj.get("configId"))) {
                            maxQueue = obj.optInt("content", DEFAULT_QUEUE);
                        }
                        if (obj.has("configId") && "logan_maxLogFile".equals(obj.get("configId"))) {
                            // Example: content 10 gives 10 * 1048576 = 10485760 bytes. MB is a
                            // long, so the product is computed as a long.
                            maxLogFile = obj.optInt("content", DEFAULT_FILE_SIZE) * MB;
                        }
                        if (obj.has("configId") && "logan_saveTime".equals(obj.get("configId"))) {
                            // Example: content 3 gives 3 * 86400000 = 259200000 ms.
                            saveTime = obj.optInt("content", DEFAULT_DAY) * DAYS;
                        }
                        if (obj.has("configId") && "logan_minFreeSpace".equals(obj.get("configId"))) {
                            minSDCard = obj.optInt("content", DEFAULT_MINSDCARD_SIZE) * MB;
                        }
                        if (obj.has("configId") && "logan_maxBufferSize".equals(obj.get("configId"))) {
                            bufferSize = obj.optInt("content", DEFAULT_MAX_BUFFER) * KB;
                        }
                        if (obj.has("configId")) {
                            if ("logan_useCLib".equals(obj.get("configId"))) {
                                // Unlike the numeric settings, the boolean is read from the key
                                // "logan_useCLib", not "content", and defaults to true.
                                isCLogan = obj.optBoolean("logan_useCLib", true);
                            }
                        }
                    }
                }
                // Reached only after the whole array parses. After a JSONException the values set
                // from earlier elements stay, cacheConfig is unchanged, and the same string is
                // parsed again on the next call.
                cacheConfig = config;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // A value still negative, whether never configured or configured negative, falls back to
        // its default. Example: content -2 for logan_maxQueue leaves maxQueue at -2 here, which
        // then becomes 50.
        if (maxQueue < 0) {
            maxQueue = DEFAULT_QUEUE;
        }
        if (maxLogFile < 0) {
            maxLogFile = DEFAULT_FILE_SIZE * MB;
        }
        if (saveTime < 0) {
            saveTime = DEFAULT_DAY * DAYS;
        }
        if (bufferSize < 0) {
            bufferSize = DEFAULT_MAX_BUFFER * KB;
        }
        if (minSDCard < 0) {
            minSDCard = DEFAULT_MINSDCARD_SIZE * MB;
        }
        isHandlerConfiging = false;
    }

    static void onListenerLogWriteStatus(String tag, int logStatus) {
        if (logStatusListener != null) {
            logStatusListener.loganProtocolStatus(tag, logStatus);
        }
    }

    static void onListenerUploadLogStatus(String filePath, int status) {
        // Upload status reaches the listener only in debug mode.
        if ((!debug) || (uploadStatusListener == null)) {
            return;
        }
        uploadStatusListener.onLisenterUploadLogStatus(filePath, status);
    }

    static String getBuildId() {
        return buildId;
    }

    static void s(String controlTag, String condition, boolean isLocal, int type, int maxRetryCount, boolean isMustRealtime, boolean isWifiRealtime) {
        if ((!isInit.get()) || (!LogReportSwitcher.instance().isLogReport("logan"))) {
            return;
        }
        // Wraps the single control tag into the array form that LoganManager.send takes.
        String[] tags = new String[]{controlTag};
        handlerConfig();
        LoganManager.getInstance().send(tags, condition, isLocal, type, maxRetryCount, isMustRealtime, isWifiRealtime, null);
    }

    public static void init(Context context) {
        // isInit is set after the switch check, so a call made while the switch is off can be
        // retried, and only the first non-null context counts.
        if (context == null || !LogReportSwitcher.instance().isLogReport("logan")) {
            return;
        }
        if (!isInit.compareAndSet(false, true)) {
            return;
        }
        // The application context is stored rather than the one passed in, so a passed Activity is
        // not kept.
        mContext = context.getApplicationContext();
        LoganManager.getInstance().init();
    }

    public static void init(Context context, int appid) {
        init(context);
        // appid is assigned even when init returned early because of a null context or the switch
        // being off.
        Logan.appid = appid;
    }

    public static void s(String[] tags, String date) {
        // Defaults realtime to 1.
        s(tags, date, 1);
    }

    public static void s(String[] tags, String date, int realtime) {
        s(tags, date, realtime, null);
    }

    public static void s(String[] tags, String date, int realtime, LoganEnvironment loganEnvironment) {
        if ((!isInit.get()) || (!LogReportSwitcher.instance().isLogReport("logan"))) {
            return;
        }
        handlerConfig();
        LoganManager.getInstance().send(tags, date, realtime, loganEnvironment);
    }

    public static void s(String[] tags, String date, LoganEnvironment loganEnvironment) {
        s(tags, date, 1, loganEnvironment);
    }

    public static void setBeta(boolean mbeta) {
        beta = mbeta;
    }

    public static void setBuildId(String buildid) {
        buildId = buildid;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setOnLisenterUploadLogStatus(OnLisenterUploadStatus listener) {
        uploadStatusListener = listener;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        logStatusListener = listener;
    }

    public static void w(String info, int flag) {
        w(info, flag, LOGAN_NORMAL);
    }

    public static void w(String info, int localLevel, int type) {
        w(info, localLevel, type, null);
    }

    public static void w(String info, int localLevel, int type, String[] tags) {
        if ((!isInit.get()) || (!LogReportSwitcher.instance().isLogReport("logan"))) {
            return;
        }
        handlerConfig();
        String callstack = null;
        // LOGAN_CallStack attaches the current stack as text. LOGAN_SNAPSHOT returns without
        // writing anything.
        if (type == LOGAN_CallStack) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // A fresh Throwable prints a trace that starts in this method and includes the
            // caller's frames.
            Throwable ex = new Throwable("");
            ex.printStackTrace(pw);
            callstack = sw.toString();
        } else if (type == LOGAN_SNAPSHOT) {
            return;
        }
        // callstack is null for every type other than LOGAN_CallStack.
        LoganManager.getInstance().write(info, localLevel, type, callstack, tags);
    }

    static Context getContext() {
        return mContext;
    }

    public static void appenderFlush() {
        if ((!isInit.get()) || (!LogReportSwitcher.instance().isLogReport("logan"))) {
            return;
        }
        handlerConfig();
        LoganManager.getInstance().flush();
    }

    public static void w(String info, int localLevel, String[] tags) {
        // Type 1 is LOGAN_NORMAL.
        w(info, localLevel, 1, tags);
    }

    public static String getPath() {

        // The log path is exposed only in debug mode; otherwise an empty string is returned.
        return debug ? LoganManager.getInstance().logPath : "";

    }

    public interface OnLisenterUploadStatus {
        void onLisenterUploadLogStatus(String filePath, int status);
    }
}
