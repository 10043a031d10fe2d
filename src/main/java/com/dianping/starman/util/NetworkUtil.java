/*
 * Reports whether the device's active network is Wi-Fi, mobile or absent, through one lazily
 * created instance that keeps the Context from its first call. The ConnectivityManager is looked
 * up on first use and cached. While that lookup fails, every query answers NO_NET.
 */
package com.dianping.starman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static volatile NetworkUtil _networkUtil = null;
    private ConnectivityManager connectivityManager;
    private Context _context;

    private NetworkUtil() {

    }

    /**
     * Only the first call's context is stored; contexts passed on later calls are ignored.
     */
    public static NetworkUtil instance(Context context) {
        if (_networkUtil == null) {
            synchronized (NetworkUtil.class) {
                if (_networkUtil == null) {
                    NetworkUtil util = new NetworkUtil();
                    util._context = context;
                    _networkUtil = util;
                }
            }
        }
        return _networkUtil;
    }

    /**
     * A failed lookup is swallowed and leaves the field null, so it is retried on the next call.
     */
    protected ConnectivityManager connectivityManager() {
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) _context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
            }
        }
        return connectivityManager;
    }

    /**
     * 返回当前网络类型，无网络或非移动网络/wifi 时为 NO_NET
     */
    public NETWORK_TYPE getNetworkStatus() {
        ConnectivityManager connectivityManager = connectivityManager();
        if (connectivityManager == null) {
            return NETWORK_TYPE.NO_NET;
        }
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is present but not available is treated the same as having none.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            switch (mNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_TYPE.MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_TYPE.WIFI;
                default:
                    break;
            }
        }
        return NETWORK_TYPE.NO_NET;
    }

    public enum NETWORK_TYPE {
        NO_NET,
        WIFI,
        MOBILE,
    }
}
