/*
 * Logs one "ip_select" event per reported address, with its ip, port, failure flag, detected
 * network and the inherited app state.
 */
package com.sankuai.xm.base;

import android.content.Context;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.util.LogRecordUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how the server addresses chosen for the long connection fared.
 */
public class IPSelectorStatisticsContext extends BaseStatisticsContext {

    /**
     * A null address logs nothing; fail is sent as 1 or 0 rather than a boolean.
     */
    public void reportIPAddress(Context context, Address address, boolean fail) {
        if (address == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ip", address.getIpString());
        map.put("port", address.getPort());
        map.put("fail", fail ? 1 : 0);
        map.put("net", NetMonitor.detectNetwork(context));
        map.put("state", getAppState());
        LogRecordUtils.logEvent("ip_select", map);
    }
}
