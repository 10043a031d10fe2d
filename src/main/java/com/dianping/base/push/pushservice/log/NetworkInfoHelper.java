package com.dianping.base.push.pushservice.log;

import android.content.Context;

/**
 * The network type reader of nvnetwork, with the type's name for the push log.
 */
public class NetworkInfoHelper extends com.dianping.nvnetwork.util.NetworkInfoHelper {

    public NetworkInfoHelper(Context context) {
        super(context);
    }

    public String getNetworkTypeName() {
        switch (getNetworkType()) {
            case NETWORK_TYPE_WIFI:
                return "wifi";
            case NETWORK_TYPE_2G:
                return "2g";
            case NETWORK_TYPE_3G:
                return "3g";
            case NETWORK_TYPE_4G:
                return "4g";
            default:
                return "unknown";
        }
    }
}
