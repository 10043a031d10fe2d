/*
 * Monitor contract: init first, then report speed and error counts.
 */
package com.dianping.videoview.monitor;

public interface ICatMonitor {

    void init();

    void report(int speed, int errorNum);
}
