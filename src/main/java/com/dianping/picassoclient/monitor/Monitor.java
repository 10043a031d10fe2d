package com.dianping.picassoclient.monitor;

/**
 * Reports a command's time (ms), result code and response length.
 */
public interface Monitor {

    void doMonitor(String command, int time, int code, long length);
}
