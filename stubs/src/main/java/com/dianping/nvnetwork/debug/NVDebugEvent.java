// Stand-in for the nvnetwork debug panel's events: each event is posted on RxBus for whoever shows it.
package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.util.RxBus;

public class NVDebugEvent {

    public final int code;
    public final Object data;

    public NVDebugEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void post(int code) {
        post(code, null);
    }

    public static void post(int code, Object data) {
        RxBus.getDefault().post(new NVDebugEvent(code, data));
    }
}
