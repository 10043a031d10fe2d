package com.dianping.monitor;

/**
 * Times the steps of one named event: start, mark steps, then send.
 */
public interface SpeedMonitorService {

    void startEvent(String name);

    void addEvent(String name, int step);

    void sendEvent(String name);
}
