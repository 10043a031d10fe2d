/*
 * Holds process-wide monitor settings in an eagerly created singleton: the app id used to build
 * the monitor service and whether reports are sent, which start at 0 and false.
 */
package com.dianping.videoview.monitor;

public class VideoMonitorConfig {

    private int appId;

    private boolean needReport;

    private static VideoMonitorConfig instance = new VideoMonitorConfig();

    public static VideoMonitorConfig getInstance() {
        return instance;
    }

    public boolean isNeedReport() {
        return needReport;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
