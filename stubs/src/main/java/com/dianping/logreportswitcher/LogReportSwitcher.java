// Stand-in for the remote log-report switch SDK: no remote config is fetched, so every switch answers its default and there is no Logan config.
package com.dianping.logreportswitcher;

public class LogReportSwitcher {

    private static final LogReportSwitcher instance = new LogReportSwitcher();

    public static LogReportSwitcher instance() {
        return instance;
    }

    /**
     * On by default.
     */
    public boolean isLogReport(String type) {
        return isLogReport(type, true);
    }

    public boolean isLogReport(String type, boolean defaultValue) {
        return defaultValue;
    }

    /**
     * The remote Logan config, a JSON array; none here.
     */
    public String getLoganConfig() {
        return null;
    }
}
