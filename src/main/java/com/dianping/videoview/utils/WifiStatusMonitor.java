/*
 * Tracks whether the device is on Wi-Fi, on mobile data or has no network, and tells registered
 * listeners when that type changes. A connectivity broadcast receiver is registered with the
 * application context when the first listener is added, and unregistered when a removal leaves no
 * listeners. Each broadcast is forwarded as a message to a main-thread Handler, which re-reads the
 * active network type and notifies listeners only if it differs from the last recorded type.
 * getCurrentNetType serves callers directly and computes the type on demand while it is still
 * UNSET.
 */
package com.dianping.videoview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.videoview.base.IMVideoEnvironment;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listening on the network state changes
 */
public class WifiStatusMonitor {

    private static final String TAG = "WifiStatusMonitor";

    public interface WifiStatusChangedListener {

        void onWifiStatusChanged(boolean isWifiConnection);

    }

    private Context applicationContext;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Listeners are held weakly: a listener with no other references drops out of the set without
     * removeListener, so callers must keep their own reference to keep receiving events.
     */
    final Set<WifiStatusChangedListener> refListeners = Collections.newSetFromMap(new WeakHashMap<WifiStatusChangedListener, Boolean>());

    public enum NET_TYPE {
        WIFI,
        MOBILE,
        NONE,
        UNSET
    };

    /**
     * Stops the receiver from being registered twice, or unregistered when it was never
     * registered.
     */
    private boolean isNetworkStatusBroadcastRegistered = false;

    /**
     * Last observed type. It stays UNSET until the first update, so unless getCurrentNetType has
     * already filled it, the first broadcast always counts as a change: for example, UNSET to WIFI
     * notifies listeners.
     */
    private NET_TYPE mCurrentNetType;

    private AtomicBoolean isInited = new AtomicBoolean(false);

    // monitor network change
    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    public static WifiStatusMonitor getInstance() {
        return WifiStatusMonitorInnerClass.INSTANCE;
    }

    private static class WifiStatusMonitorInnerClass {
        static final WifiStatusMonitor INSTANCE = new WifiStatusMonitor();
    }

    private WifiStatusMonitor() {
        init();
    }

    /**
     * The body runs once; the AtomicBoolean turns later calls, including public ones after the
     * constructor's, into no-ops. It captures the application context from IMVideoEnvironment at
     * that moment.
     */
    public void init() {
        if (!isInited.get()) {
            applicationContext = IMVideoEnvironment.getInstance().applicationContext;
            mCurrentNetType = NET_TYPE.UNSET;
            broadcastReceiver = new NetworkStatusBroadcastReceiver();
            isInited.set(true);
        }
    }

    public synchronized void addListener(WifiStatusChangedListener l) {
        if (l != null) {
            refListeners.add(l);
            registerNetworkStatusBroadcast();
        }
        android.util.Log.d(TAG, "addListener, current size=" + refListeners.size());
    }

    /**
     * Removing the last listener unregisters the receiver; a null or unknown listener still
     * triggers that size check.
     */
    public synchronized void removeListener(WifiStatusChangedListener l) {
        refListeners.remove(l);
        if (refListeners.size() == 0) {
            unRegisterNetworkStatusBroadcast();
        }
        android.util.Log.d(TAG, "removeListener, current size=" + refListeners.size());
    }

    /**
     * Reports Wi-Fi status as ImageManagerUtils computes it, not from mCurrentNetType, and
     * iterates over what getSnapshot returns rather than over the live set.
     */
    synchronized void notifyListener() {
        boolean isWifi = ImageManagerUtils.isWIFIConnection(IMVideoEnvironment.getInstance().applicationContext);
        for (final WifiStatusChangedListener listener : ImageManagerUtils.getSnapshot(refListeners)) {
            listener.onWifiStatusChanged(isWifi);
        }
    }

    /**
     * Unregisters the receiver if the weak set has emptied, for example after listeners were
     * garbage collected without removeListener.
     */
    void checkListenerSize() {
        if (refListeners.size() == 0) {
            unRegisterNetworkStatusBroadcast();
        }
    }

    /**
     * Runs on the main thread whichever thread delivered the broadcast. Comparing the type before
     * and after the update means repeated broadcasts for the same network type notify nobody.
     */
    final Handler notifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NET_TYPE tmp = mCurrentNetType;
            updateNetType();
            if (mCurrentNetType != tmp) {
                notifyListener();
            }
        }
    };

    private class NetworkStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyHandler.sendEmptyMessage(0);
        }
    }

    private void registerNetworkStatusBroadcast() {
        if (!isNetworkStatusBroadcastRegistered) {
            IMVideoEnvironment.getInstance().applicationContext.registerReceiver(broadcastReceiver, connectivityFilter);
            isNetworkStatusBroadcastRegistered = true;
        }
    }

    private void unRegisterNetworkStatusBroadcast() {
        if (isNetworkStatusBroadcastRegistered) {
            IMVideoEnvironment.getInstance().applicationContext.unregisterReceiver(broadcastReceiver);
            isNetworkStatusBroadcastRegistered = false;
        }
    }

    /**
     * Any active network that is not TYPE_WIFI is recorded as MOBILE, and no active network as
     * NONE. If the lookup throws, the previous type is kept.
     */
    private void updateNetType() {
        ConnectivityManager cm = (ConnectivityManager) IMVideoEnvironment.getInstance().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null) {
                if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    mCurrentNetType = NET_TYPE.WIFI;
                } else {
                    mCurrentNetType = NET_TYPE.MOBILE;
                }
            } else {
                mCurrentNetType = NET_TYPE.NONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NET_TYPE getCurrentNetType() {
        if (mCurrentNetType == NET_TYPE.UNSET) {
            updateNetType();
        }
        return mCurrentNetType;
    }

}
