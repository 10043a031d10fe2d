package com.dianping.imagemanager.utils.monitor;

/**
 * A screen that tags the image monitor's reports with its business and extra info.
 */
public interface PicMonitorHost {

    String getPicMonitorBusiness();

    String getPicMonitorExtraInfo();
}
