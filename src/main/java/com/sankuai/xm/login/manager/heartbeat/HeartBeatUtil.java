/*
 * Builds a tag for the current network from its access point name and local IP address.
 */
package com.sankuai.xm.login.manager.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.net.NetMonitor;

public class HeartBeatUtil {
    public static String getNetworkTag(Context context) {
        String netName = NetMonitor.getAPNName(context, true);
        String host = NetMonitor.getLocalIP();
        // Returns null if either part is empty; otherwise the result looks like "name_ip".
        if (TextUtils.isEmpty(netName) || TextUtils.isEmpty(host)) {
            return null;
        }

        return netName + "_" + host;
    }
}
