/*
 * Tracks connection state for the IM layer on top of LoginSDK. Construction registers a
 * LoginListenerImpl for the IM protocol URIs. That listener calls back into onConnected,
 * onAuthError and onStatusChanged, which record the status and notify every registered
 * ConnectListener under one lock. A NetworkReceiver, installed by initNetworkChangeReceiver and
 * removed by disconnect, reports lost connectivity as NONE_NET and passes every connectivity
 * change on to LoginSDK.
 */
package com.sankuai.xm.im.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.proto.IMProtoHandler;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginSDK;

import java.util.HashSet;

public class ConnectManager {
    private LoginSDK mLoginSDK;
    private LoginSDK.ILoginInnerListener mLoginListener;
    private NetworkReceiver mNetReceiver;

    /**
     * Guards both mConnectStatus and the listener set, so the recorded status and the
     * notifications sent for it stay in step.
     */
    private final Object mConnectLock = new Object();
    private ConnectStatus mConnectStatus;
    private HashSet<IMClient.ConnectListener> mConnectListenerSet;

    private Context mContext;

    public ConnectManager(Context context, LoginSDK loginSDK) {
        this.mLoginSDK = loginSDK;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        NetMonitor.initNetType(context);

        mConnectStatus = ConnectStatus.DISCONNECTED;
        mConnectListenerSet = new HashSet<>();
        mLoginListener = new LoginListenerImpl(this);
        mLoginSDK.setCallbackForSDK(mLoginListener, IMProtoHandler.IM_URIS);
    }

    public void registerConnectListener(IMClient.ConnectListener connectListener) {
        synchronized (mConnectLock) {
            mConnectListenerSet.add(connectListener);
        }
    }

    public void unregisterConnectListener(IMClient.ConnectListener connectListener) {
        synchronized (mConnectLock) {
            mConnectListenerSet.remove(connectListener);
        }
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    public void connect(long uid, String imToken) {
        mLoginSDK.login(uid, imToken);
    }

    public void connect(String pt, String passwd) {
        mLoginSDK.login(pt, passwd);
    }

    /**
     * Any exception from unregistering is logged and ignored, so logoff still runs. The receiver
     * field is cleared either way.
     */
    public boolean disconnect() {
        try {
            mContext.unregisterReceiver(mNetReceiver);
        } catch(Exception e) {
            IMLog.e(e);
        }
        mNetReceiver = null;
        return mLoginSDK.logoff();
    }

    public void checkOrReconnect() {
        mLoginSDK.testLogin();
    }

    /**
     * Listeners are called while mConnectLock is held and the HashSet is being iterated, so a
     * listener must not register or unregister from inside this callback. The same holds for
     * onAuthError and onStatusChanged.
     */
    public void onConnected(long uid, String pt) {
        synchronized (mConnectLock) {
            for (IMClient.ConnectListener listener : mConnectListenerSet) {
                listener.onConnected(uid, pt);
            }
        }
    }

    public void onAuthError(int appResCode) {
        synchronized (mConnectLock) {
            for (IMClient.ConnectListener listener : mConnectListenerSet) {
                listener.onAuthError(appResCode);
            }
        }
    }

    public void onStatusChanged(ConnectStatus status) {
        synchronized (mConnectLock) {
            // The status is stored before any listener runs, so getConnectStatus called from
            // inside a listener already sees the new value.
            mConnectStatus = status;
            for (IMClient.ConnectListener listener : mConnectListenerSet) {
                listener.onStatusChanged(status);
            }
        }
    }

    public ConnectStatus getConnectStatus() {
        synchronized (mConnectLock) {
            return mConnectStatus;
        }
    }

    public void initNetworkChangeReceiver() {
        try {
            // Any earlier receiver is unregistered first, so repeated calls leave only one
            // registered receiver. Every failure in this block is silently dropped.
            if (null != mNetReceiver) {
                mContext.unregisterReceiver(mNetReceiver);
            }
            mNetReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mNetReceiver, intentFilter);
        } catch (Exception ex) {
        }
    }

    private void notifyNetworkChange() {
        mLoginSDK.notifyNetworkChange(0);
    }

    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = null;
            try {
                netinfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                //no process
            }
            // NONE_NET is reported only when there is no active, connected network. Regaining a
            // network sets no status here; the change is only passed on through
            // notifyNetworkChange below.
            if (netinfo == null || !netinfo.isConnected()) {
                onStatusChanged(ConnectStatus.NONE_NET);
            }
            // If getActiveNetworkInfo threw, netinfo is still null. That case counts as no network
            // above and is still passed to checkNetType.
            NetMonitor.initNetType(NetMonitor.checkNetType(context, netinfo));

            notifyNetworkChange();
        }
    }
}
