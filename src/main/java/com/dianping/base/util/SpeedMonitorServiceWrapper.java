/*
 * A single shared SpeedMonitorService that holds no state of its own. Each method forwards to
 * MerBaseApplication.instance().speedMonitor(), looked up again on every call.
 */
package com.dianping.base.util;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.monitor.SpeedMonitorService;

/**
 * The app's speed monitor (MerBaseApplication.speedMonitor()) for code that has no application
 * at hand.
 */
public class SpeedMonitorServiceWrapper implements SpeedMonitorService {

    private static final SpeedMonitorServiceWrapper INSTANCE = new SpeedMonitorServiceWrapper();

    private SpeedMonitorServiceWrapper() {
    }

    public static SpeedMonitorServiceWrapper getInstance() {
        return INSTANCE;
    }

    @Override
    public void startEvent(String name) {
        // The monitor is fetched at call time rather than kept in a field, so the application
        // instance must exist before any event is started, added or sent.
        MerBaseApplication.instance().speedMonitor().startEvent(name);
    }

    @Override
    public void addEvent(String name, int step) {
        MerBaseApplication.instance().speedMonitor().addEvent(name, step);
    }

    @Override
    public void sendEvent(String name) {
        MerBaseApplication.instance().speedMonitor().sendEvent(name);
    }
}
