// Stand-in for the crash-report SDK: there is no crash-report server to send stored reports to, so sending does nothing.
package com.dianping.crashreport;

public class CrashReportManager {

    public static void sendCrash() {
    }
}
