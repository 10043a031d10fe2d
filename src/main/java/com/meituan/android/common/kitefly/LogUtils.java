/*
 * Builds the two kinds of self-generated logs: a crash log for internal errors and a ratio log
 * describing one upload's outcome. Both are returned for the caller to store.
 */
package com.meituan.android.common.kitefly;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

class LogUtils {

    /**
     * Uses the full stack trace as the log body; returns null for a null throwable or if building
     * fails, and justcachingInDB then stores nothing.
     */
    static Log reportLocalCrash(Throwable e) {
        if (e != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Log.Builder builder = new Log.Builder(sw.toString());
                builder.tag("catchexception");
                builder.status(1);
                builder.reportChannel("fe_perf_report");
                builder.ts(System.currentTimeMillis());
                Map<String, Object> kMap = new HashMap<>();
                kMap.put("source", "kitefly crash");
                kMap.put("crashVersion", "2.1.33");
                builder.optional(kMap);
                return builder.build();
            } catch (Throwable t) {
                if (KiteFly.isDebug) {
                    t.printStackTrace();
                }
            }
        }
        return null;
    }

    static Log reportLocalRatio(boolean isSuceess, long traffic, long createdTime) {
        Log.Builder builder = new Log.Builder("");
        builder.tag("KiteflyRatio");
        builder.status(1);
        builder.reportChannel("fe_config_report");
        builder.ts(System.currentTimeMillis());
        Map<String, Object> kMap = new HashMap<>();
        // The result is stored as 1 for success and 0 for failure.
        kMap.put("report_result", isSuceess == false ? 0 : 1);
        kMap.put("report_traffic", traffic);
        kMap.put("report_createdTime", createdTime);
        builder.optional(kMap);
        return builder.build();
    }
}
