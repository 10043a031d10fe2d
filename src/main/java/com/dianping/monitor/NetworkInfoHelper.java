package com.dianping.monitor;

import android.content.Context;

/**
 * The network type reader of nvnetwork, for monitor records.
 */
public class NetworkInfoHelper extends com.dianping.nvnetwork.util.NetworkInfoHelper {

    public NetworkInfoHelper(Context context) {
        super(context);
    }
}
