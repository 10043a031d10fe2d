package com.sankuai.xm.login;

import com.sankuai.xm.login.util.LogRecordUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the steps of the long connection for monitoring: step 30 connect, 10 key exchange,
 * 20 sign-in; each answer (with its success) or timeout is logged as one event.
 */
public class ConnectionCatStatics {

    public static void receive(int step, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", step);
        map.put("success", success ? 1 : 0);
        LogRecordUtils.logEvent("connection_step", map);
    }

    public static void timeOut(int step) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", step);
        map.put("timeout", 1);
        LogRecordUtils.logEvent("connection_step", map);
    }
}
