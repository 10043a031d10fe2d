package com.dianping.networklog;

public class NetWorkLog {
    @Deprecated
    public static void send(String url, String method, String headers) {
        // Sends with an empty date and realtime 1.
        Logan.s(new String[]{url}, "");
    }

    @Deprecated
    public static void w(String log) {
        // Written as a SHARK_LOG entry with type LOGAN_NORMAL.
        Logan.w(log, Logan.SHARK_LOG);
    }
}
