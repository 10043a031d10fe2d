/*
 * Checked exception pairing a message and optional cause with an integer error type in a public
 * field.
 */
package com.sankuai.xm.monitor.elephant;

public class LogReportException extends Exception {
    public int errorType;

    public LogReportException(int type, String message) {
        super(message);
        errorType = type;
    }

    public LogReportException(int type, String message, Throwable e) {
        super(message, e);
        errorType = type;
    }
}
