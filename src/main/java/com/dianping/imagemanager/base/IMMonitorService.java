package com.dianping.imagemanager.base;

import com.dianping.monitor.MonitorService;

/**
 * The monitor the image manager reports its loads and uploads to; the app hands in its own.
 */
public interface IMMonitorService extends MonitorService {
}
