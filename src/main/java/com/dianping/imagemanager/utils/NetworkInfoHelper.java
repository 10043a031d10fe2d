package com.dianping.imagemanager.utils;

import android.content.Context;

/**
 * The network type as the monitor reports it.
 */
public class NetworkInfoHelper extends com.dianping.monitor.NetworkInfoHelper {

    public NetworkInfoHelper(Context context) {
        super(context);
    }
}
