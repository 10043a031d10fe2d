/*
 * Reports proxy download results to the monitor service. init records the start time and builds
 * the service from the shared environment context and the configured app id. report sends one
 * entry only while the config allows reporting.
 */
package com.dianping.videoview.monitor;

import com.dianping.monitor.MonitorService;
import com.dianping.videoview.base.IMVideoEnvironment;

public class ProxyDownloadMonitor implements ICatMonitor {

    private static final String cmd = "video_proxy_download";

    private MonitorService monitor;
    private long startTime;

    @Override
    public void init() {
        this.startTime = System.currentTimeMillis();
        this.monitor = new DefaultMonitorService(IMVideoEnvironment.getInstance().applicationContext, VideoMonitorConfig.getInstance().getAppId());
    }

    /**
     * Needs init first, since monitor is only assigned there.
     */
    @Override
    public void report(int speed, int errorNum) {
        if (VideoMonitorConfig.getInstance().isNeedReport()) {
            monitor.pv4(0, cmd, 0, errorNum, 0, 0, speed, getSpeed(speed), null, null);
        }
    }

    /**
     * Divides the byte count by the elapsed milliseconds (at least 1) and then by 1000, in integer
     * steps; 5,000,000 bytes over 2000 ms gives 2500, then 2.
     */
    private int getSpeed(int len) {
        long cost = Math.max(1L, System.currentTimeMillis() - startTime);
        return (int) (len / cost / 1000);
    }
}
