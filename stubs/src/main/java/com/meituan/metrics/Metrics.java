// Stand-in for the metrics SDK: launch steps, page FPS, speed meters, crash and ANR capture; events go through its interceptors and Babel.
package com.meituan.metrics;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.Choreographer;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.anr.AnrStatisticsManager;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.cache.db.CacheDBHelper;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.crash.CrashStatisticsManager;
import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficRecord;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Metrics {
    public static volatile boolean debug;
    private static final Metrics INSTANCE = new Metrics();
    private static volatile Environment sEnvironment;

    private volatile MetricsConfig mConfig;
    private volatile Context mContext;
    private final long mLaunchStart = SystemClock.elapsedRealtime();
    private final Map<String, Long> mLaunchSteps = new LinkedHashMap<String, Long>();
    private final List<MetricsInterceptor> mInterceptors = new CopyOnWriteArrayList<MetricsInterceptor>();
    private final List<MetricsNetworkInterceptor> mNetworkInterceptors = new CopyOnWriteArrayList<MetricsNetworkInterceptor>();
    private final Map<String, FpsMeter> mFps = new HashMap<String, FpsMeter>();

    public static Metrics getInstance() {
        return INSTANCE;
    }

    public static Environment getEnvironment() {
        return sEnvironment;
    }

    public static void storeCrash(Throwable e, int errorId, String currentActivity, boolean saveDirectly) {
        CrashStatisticsManager.getInstance().storeCrash(e, errorId, currentActivity, saveDirectly);
    }

    public Metrics setDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    /**
     * Starts crash and ANR capture and page tracking, and sends crashes cached by earlier runs.
     */
    public synchronized Metrics init(Context context, MetricsConfig config) {
        if (context == null || config == null || mConfig != null) return this;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config;
        sEnvironment = new Environment(mContext, config);
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new MetricsActivityLifecycleManager());
        }
        CacheDBHelper.getInstance().init(mContext);
        CrashStatisticsManager.getInstance().start(mContext);
        AnrStatisticsManager.getInstance().start(mContext);
        MetricsCacheManager.getInstance().reportCachedCrashes();
        return this;
    }

    public MetricsConfig getAppConfig() {
        return mConfig;
    }

    public Metrics addInterceptor(MetricsInterceptor interceptor) {
        if (interceptor != null) mInterceptors.add(interceptor);
        return this;
    }

    public Metrics addNetworkInterceptor(MetricsNetworkInterceptor interceptor) {
        if (interceptor != null) mNetworkInterceptors.add(interceptor);
        return this;
    }

    /**
     * Hands one request's traffic to the network interceptors.
     */
    public void onNetworkTraffic(TrafficRecord record) {
        for (MetricsNetworkInterceptor interceptor : mNetworkInterceptors) {
            interceptor.onNetworkTraffic(record);
        }
    }

    /**
     * Records a launch step with its time in ms since the process started the SDK.
     */
    public Metrics recordLaunchStep(String step) {
        synchronized (mLaunchSteps) {
            mLaunchSteps.put(step, SystemClock.elapsedRealtime() - mLaunchStart);
        }
        return this;
    }

    /**
     * Reports the launch steps recorded so far, once.
     */
    public Metrics reportLaunchSteps() {
        Map<String, Object> data;
        synchronized (mLaunchSteps) {
            if (mLaunchSteps.isEmpty()) return this;
            data = new LinkedHashMap<String, Object>(mLaunchSteps);
            mLaunchSteps.clear();
        }
        reportEvent("launch", data);
        return this;
    }

    public void startCustomFPS(String name) {
        if (name == null) return;
        FpsMeter meter;
        synchronized (mFps) {
            if (mFps.containsKey(name)) return;
            meter = new FpsMeter();
            mFps.put(name, meter);
        }
        meter.start();
    }

    public void stopCustomFPS(String name) {
        FpsMeter meter;
        synchronized (mFps) {
            meter = mFps.remove(name);
        }
        if (meter == null) return;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("name", name);
        data.put("fps", meter.stop());
        reportEvent("fps", data);
    }

    /**
     * Hands an event to the interceptors and sends it through Babel with the app's token.
     */
    public void reportEvent(String type, Map<String, Object> data) {
        for (MetricsInterceptor interceptor : mInterceptors) {
            try {
                interceptor.onNewEvent(type, data);
            } catch (Throwable ignored) {
            }
        }
        Environment environment = sEnvironment;
        if (environment == null) return;
        Babel.log(new Log.Builder(new JSONObject(data).toString()).tag("metrics_" + type)
                .reportChannel("fe_perf_report").token(environment.getToken()).build());
    }

    /**
     * Counts frames between start and stop on the main thread's Choreographer.
     */
    private static final class FpsMeter implements Choreographer.FrameCallback {
        private long startNanos;
        private long lastNanos;
        private int frames;
        private volatile boolean running;

        void start() {
            running = true;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (running) Choreographer.getInstance().postFrameCallback(FpsMeter.this);
                }
            });
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) return;
            if (startNanos == 0) startNanos = frameTimeNanos;
            lastNanos = frameTimeNanos;
            frames++;
            Choreographer.getInstance().postFrameCallback(this);
        }

        double stop() {
            running = false;
            long span = lastNanos - startNanos;
            return span <= 0 || frames < 2 ? 0 : (frames - 1) * 1e9 / span;
        }
    }
}
