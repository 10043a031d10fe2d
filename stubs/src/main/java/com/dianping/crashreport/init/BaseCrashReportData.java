// Stand-in for the crash-report SDK's app data callback.
package com.dianping.crashreport.init;

import org.json.JSONObject;

public interface BaseCrashReportData {
    String getAppId();

    boolean isDebug();

    JSONObject getUserInfo();

    String getSchemas();
}
