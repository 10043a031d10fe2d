package com.dianping.networklog;

public class NetWorkLog {
    @Deprecated
    public static void send(String url, String method, String headers) {
        // Sends with an empty date and realtime 1.
        Logan.s(new String[]{url}, "");
    }

    @Deprecated
    public static void w(String log) {
        // Written with local level 4 and type 1.
        Logan.w(log, 4);
    }
}
