/*
 * Detects app-not-responding events through a watchdog and a file observer on the ANR traces
 * location, and sends each accepted event as a tagged log through Babel. init must run first. It
 * builds the exception handler from the configured report strategy, creates the watchdog with this
 * object as its listener, picks the watched path by API level, and then builds the observer. start
 * and stop only act after init has run. When the watchdog calls back, the report strategy decides
 * whether reportAnr copies the event's fields into a log and sends it.
 */
package com.meituan.metrics.anr;

import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Looper;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.LogUtil;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.ReportData;
import com.meituan.snare.Reporter;
import com.meituan.snare.Strategy;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class AnrStatistics implements AnrWatchDog.ANRListener {

    public final static int ANR_TIME = 5000;
    private final static String TRACE_PATH = "/data/anr/";
    private final static String TRACE_PATH_FILE = "/data/anr/traces.txt";

    /**
     * Set only when init gets a non-null context, and never reset, so start and stop return false
     * until then.
     */
    private boolean init = false;

    private AnrWatchDog anrWatchDog;
    private ExceptionHandler exceptionHandler;
    private AnrFileObserver fileObserver;
    private String anrPath;

    /**
     * A repeated call rebuilds exceptionHandler but keeps the existing watchdog and observer.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ExceptionHandler.Builder builder = new ExceptionHandler.Builder(context, new Reporter() {
            @Override
            public void report(ReportData data) {
            }
        });
        builder.setName("metrics");
        builder.setStrategy(Metrics.getInstance().getAppConfig().getReportStrategy());
        exceptionHandler = builder.build();
        init = true;

        // The watchdog is created before the observer because the observer is handed it in its
        // constructor.
        if (anrWatchDog == null) {
            anrWatchDog = new AnrWatchDog(ANR_TIME, context);
            anrWatchDog.setANRListener(this);
            anrWatchDog.setIgnoreDebugger(Metrics.debug);
        }
        if (fileObserver == null) {
            // anrPath must be filled in before the observer is constructed with it.
            fetchObserverPath();
            // CLOSE_WRITE makes the observer fire when a file that was open for writing is closed.
            fileObserver = new AnrFileObserver(anrWatchDog, anrPath, FileObserver.CLOSE_WRITE);
        }
    }

    /**
     * For example, API 23 and up watch the traces file, API 21 and 22 choose by /proc, and older
     * releases watch the whole directory.
     */
    private void fetchObserverPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            anrPath = TRACE_PATH_FILE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Watch the whole directory when /proc has mtk_ entries, otherwise the traces file
            File procDir = new File("/proc/");
            File[] tmpPidFiles = procDir.listFiles(new FilenameFilter() {
                public boolean accept(File parent, String name) {
                    return name.toLowerCase().startsWith("mtk_");
                }
            });
            // listFiles returns null when /proc cannot be listed, which falls back to the traces
            // file.
            if (tmpPidFiles != null && tmpPidFiles.length > 0) {
                anrPath = TRACE_PATH;
            } else {
                anrPath = TRACE_PATH_FILE;
            }
        } else {
            anrPath = TRACE_PATH;
        }
    }

    /**
     * Returns true once init has run, even if the watchdog or observer is null.
     */
    public boolean start() {
        boolean ret = false;
        if (init) {
            if (anrWatchDog != null) {
                anrWatchDog.start();
            }
            if (fileObserver != null) {
                fileObserver.startWatching();
            }
            ret = true;
        }
        return ret;
    }

    public boolean stop() {
        boolean ret = false;
        if (init) {
            if (anrWatchDog != null) {
                anrWatchDog.setRunning(false);
            }
            if (fileObserver != null) {
                fileObserver.stopWatching();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void onAppNotResponding(AnrEvent anrEntity) {
        // A null event is ignored.
        if (anrEntity != null) {
            Strategy strategy = Metrics.getInstance().getAppConfig().getReportStrategy();
            Thread thread = Looper.getMainLooper().getThread();
            // Wraps the main-thread text in a Throwable so the strategy can judge this event.
            Throwable throwable = new Throwable(anrEntity.getMainThread());

            // With a null strategy the event is always reported; only an explicit false from
            // needReport suppresses it.
            if (strategy != null
                    && !strategy.needReport(3, thread, throwable, exceptionHandler)) {
                LogUtil.d("AnrWatchDog", "strategy not needReport");
            } else {
                LogUtil.d("AnrWatchDog", "reportAnr");
                reportAnr(anrEntity);
            }

        }
    }

    private void reportAnr(AnrEvent anrEntity) {
        Environment environment = Metrics.getEnvironment();
        // Without an environment nothing is sent, since the token comes from it.
        if (environment != null) {
            String token = environment.getToken();
            // The log message is the activity, a newline, then the main-thread text.
            Log.Builder builder = new Log.Builder(anrEntity.getActivity() + "\n" + anrEntity.getMainThread());
            builder.tag("anr");
            builder.reportChannel("fe_perf_report");
            builder.ts(anrEntity.getTimestamp());
            Map<String, Object> map = new HashMap<>();
            map.put("otherThread", anrEntity.getOtherThread());
            map.put("tracesInfo", anrEntity.getTraceFile());
            map.put("guid", anrEntity.getGuid());
            map.put("activity", anrEntity.getActivity());
            map.put("c_activity_name", anrEntity.getcActivity());
            map.put("anrVersion", anrEntity.getAnrVersion());
            map.put("errorInfo", anrEntity.getErrorMsg());
            map.put("desc", anrEntity.getShortMst());
            map.put("ch", anrEntity.getCh());
            // The city value is sent as its string form.
            map.put("cityid", String.valueOf(anrEntity.getCity()));
            map.put("net", anrEntity.getNet());
            map.put("apkHash", anrEntity.getApkHash());
            map.put("extra", Metrics.getInstance().getAppConfig().getAnrOption());
            builder.optional(map);
            builder.token(token);
            Babel.log(builder.build());
        }
    }
}
