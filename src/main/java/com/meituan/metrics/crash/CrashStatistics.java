/*
 * Turns crash logs into CrashEntity records stamped with environment data, then either caches them
 * in the metrics database or sends them at once through Babel. start builds a snare
 * ExceptionHandler named "metrics" with the app's report strategy and registers it. The reporter
 * it installs passes each captured crash to storeCrash with isFromTin false, so those crashes go
 * to the database cache. stop unregisters whatever handler start stored, so start must run first.
 */
package com.meituan.metrics.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.ExceptionHandlerManager;
import com.meituan.snare.ReportData;
import com.meituan.snare.Reporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CrashStatistics {

    /**
     * Context handed to the ExceptionHandler.Builder when start runs.
     */
    private Context mContext;

    private static final String TAG = "CrashStatistics";
    /**
     * Set only by start; stop passes whatever is held here to unregister.
     */
    private ExceptionHandler exceptionHandler;

    public CrashStatistics(Context context) {
        mContext = context;
    }

    public boolean start() {

        ExceptionHandler.Builder builder = new ExceptionHandler.Builder(mContext, new Reporter() {
            @Override
            public void report(ReportData data) {
                // Keeps the guid from the report data so the stored record carries the handler's
                // identifier; isFromTin false routes it to the database.
                storeCrash(data.getLog(), Metrics.getEnvironment(), null, data.getGuid(), true, false);
            }
        });

        builder.setName("metrics");
        builder.setStrategy(Metrics.getInstance().getAppConfig().getReportStrategy());
        exceptionHandler = builder.build();

        ExceptionHandlerManager.register(exceptionHandler);
        return true;
    }

    public boolean stop() {
        ExceptionHandlerManager.unregister(exceptionHandler);
        return true;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Overload with no guid, so the method below generates a random UUID for the record.
     */
    public void storeCrash(String log, Environment environment, String currentActivity, boolean saveDirectly, boolean isFromTin) {
        storeCrash(log, environment, currentActivity, null, saveDirectly, isFromTin);
    }

    public void storeCrash(String log, Environment environment, String currentActivity, String guid, boolean saveDirectly, boolean isFromTin) {
        // With a null environment nothing is built, stored or reported.
        if (environment != null) {
            CrashEntity entity = new CrashEntity();
            entity.setTs(TimeUtil.currentTimeMillis());
            entity.setLog(log);
            // A null or empty guid is replaced by a fresh random UUID, so each record has an
            // identifier.
            entity.setGuid(TextUtils.isEmpty(guid) ? UUID.randomUUID().toString() : guid);
            entity.setcVersion(environment.getAppVersion());
            entity.setUuid(environment.getUuid() == null ? "" : environment.getUuid());

            // The crash activity name is the recorded lifecycle actions followed by the given
            // activity, or by the lifecycle manager's current activity when currentActivity is
            // null or empty.
            StringBuilder actionBuilder = new StringBuilder();
            actionBuilder.append(MetricsActivityLifecycleManager.getActions());
            actionBuilder.append(TextUtils.isEmpty(currentActivity) ? MetricsActivityLifecycleManager.currentActivity : currentActivity);
            entity.setCrashActivityName(actionBuilder.toString());
            String apkHash = environment.getApkHash();
            JSONObject obj = environment.getExtra();
            // apkHash is added to the extra JSON only when non-empty, and any failure in put is
            // swallowed so the crash is still stored without it.
            if (!TextUtils.isEmpty(apkHash)) {
                try {
                    obj.put("apkHash", apkHash);
                } catch (Throwable ignore) {
                }
            }
            entity.setOption(obj.toString());
            entity.setCh(environment.getCh());
            entity.setCity(environment.getCityId());
            entity.setOs(environment.osVersion);
            entity.setNet(environment.getNet());
            LogUtil.d(TAG, entity.toString());
            
            // report right away, otherwise cache in the database
            if (isFromTin) {
                // Immediate path: the record is sent now and not written to the cache.
                reportException(entity);
            } else {
                MetricsCacheManager.getInstance().addCrashToDb(entity);
            }

        }
    }

    /**
     * Reads the environment again from Metrics rather than using the caller's, and sends nothing
     * when the entity or that environment is null.
     */
    private void reportException(CrashEntity entity) {
        if (entity != null) {
            Environment environment = Metrics.getEnvironment();
            if (environment != null) {
                // Sends a log tagged catchexception on the fe_perf_report channel, with the
                // entity's fields in the optional map.
                Log.Builder builder = new Log.Builder(entity.getLog());
                builder.tag("catchexception");
                builder.ts(entity.getTs());
                builder.reportChannel("fe_perf_report");

                //optional
                Map<String, Object> optional = new HashMap<>();
                optional.put("guid", entity.getGuid());
                optional.put("c_activity_name", entity.getCrashActivityName());
                optional.put("crashVersion", entity.getcVersion());
                optional.put("ch", entity.getCh());
                optional.put("cityid", entity.getCity());
                optional.put("net", entity.getNet());
                optional.put("option", entity.getOption());
                builder.token(environment.getToken());
                builder.optional(optional);
                Babel.log(builder.build());
            }
        }
    }
}
