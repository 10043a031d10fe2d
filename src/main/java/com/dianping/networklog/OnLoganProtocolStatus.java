package com.dianping.networklog;

/**
 * Hears the status code of each log protocol command; negative codes are errors.
 */
public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
