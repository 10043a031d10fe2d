// Stand-in for the SDK's connection manager library: drives the ConnectionChannel from the account in AccountManager,
// reconnects after a broken connection (DefaultRetryPolicy), keeps the heartbeat, and passes the channel's events on.
package com.sankuai.xm.login.manager;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.beans.AuthContext;
import com.sankuai.xm.login.beans.AuthPassport;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.beans.AuthUid;
import com.sankuai.xm.login.beans.AuthVisitor;
import com.sankuai.xm.login.manager.channel.ConnectionChannel;
import com.sankuai.xm.login.manager.connect.DefaultRetryPolicy;
import com.sankuai.xm.login.manager.connect.Policy;
import com.sankuai.xm.login.manager.heartbeat.BaseHeartDetector;
import com.sankuai.xm.login.manager.heartbeat.HeartBeatManager;
import com.sankuai.xm.login.manager.lvs.IPSelector;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.login.setting.SettingFactory;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

public class ConnectionManager implements ConnectionListener, BaseHeartDetector.Callback {

    private final Context mContext;
    private EnvType mEnvironment;
    private ConnectionChannel mChannel;
    private HeartBeatManager mHeartBeatManager;
    private final Policy mRetryPolicy = new DefaultRetryPolicy();
    private final List<ConnectionListener> mListeners = new ArrayList<>();
    private LoginSDK.IQuickDetectListener mQuickDetectListener;
    private volatile boolean mAutoReconnect;
    private final Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            if (mAutoReconnect && !isConnectingOrOpen()) {
                connect(false);
            }
        }
    };

    public ConnectionManager(Context context, EnvType environment) {
        mContext = context;
        setEnvironment(environment);
    }

    public synchronized void init() {
        if (mChannel != null) {
            return;
        }
        if (IPSelector.getInstance() == null) {
            IPSelector.createInstance(mContext);
        }
        mChannel = new ConnectionChannel(mContext, this);
        mChannel.init();
        mHeartBeatManager = new HeartBeatManager(mContext, mChannel, this);
    }

    public synchronized void unInit() {
        mAutoReconnect = false;
        if (mHeartBeatManager != null) {
            mHeartBeatManager.stopDetect();
        }
        if (mChannel != null) {
            mChannel.disconnect(ConnectionChannel.CHANNEL_INIT);
            mChannel.unInit();
            mChannel = null;
        }
    }

    public synchronized void setEnvironment(EnvType environment) {
        mEnvironment = environment == null ? EnvType.ENV_RELEASE : environment;
        SettingFactory.getInstance().setType(mEnvironment);
    }

    public synchronized EnvType getEnvironment() {
        return mEnvironment;
    }

    public void registerListener(ConnectionListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterListener(ConnectionListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private List<ConnectionListener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    public void setQuickDetectListener(LoginSDK.IQuickDetectListener listener) {
        mQuickDetectListener = listener;
    }

    /**
     * The sign-in the account allows: visitor, uid with cookie, or passport with password; null
     * when there is nothing to sign in with.
     */
    private AuthContext buildAuthContext() {
        AccountManager account = AccountManager.getInstance();
        AuthContext auth;
        if (account.isVisitor()) {
            auth = new AuthVisitor(account.getUid(), account.getCookie());
        } else if (account.getUid() > 0 && !TextUtils.isEmpty(account.getCookie())) {
            auth = new AuthUid(account.getUid(), account.getCookie());
        } else if (!TextUtils.isEmpty(account.getPassport())) {
            auth = new AuthPassport(account.getPassport(), account.getPassword());
        } else {
            return null;
        }
        auth.setAppId(account.getAppId());
        auth.setDeviceId(account.getDevice(mContext));
        auth.setAppVersion(account.getAppVersion());
        auth.setPushToken(account.getToken());
        auth.setDeviceData(account.getCurrentDeviceData());
        return auth;
    }

    private boolean isConnectingOrOpen() {
        int status = getStatus();
        return status >= ConnectionChannel.CHANNEL_CONNECT && status <= ConnectionChannel.CHANNEL_OPEN;
    }

    /**
     * Signs in on the long connection; with force an open or pending connection is dropped first.
     */
    public synchronized void connect(boolean force) {
        if (mChannel == null) {
            LoginLog.w("ConnectionManager::connect => not initialised");
            return;
        }
        if (force && isConnectingOrOpen()) {
            mChannel.disconnect(ConnectionChannel.CHANNEL_INIT);
        }
        if (!force && isConnectingOrOpen()) {
            return;
        }
        AuthContext auth = buildAuthContext();
        if (auth == null) {
            LoginLog.w("ConnectionManager::connect => no account to sign in with");
            return;
        }
        mAutoReconnect = true;
        mChannel.connect(auth);
    }

    /**
     * Connects when not connected or connecting and the account allows a sign-in; true when a
     * connect was started.
     */
    public synchronized boolean checkAndConnect(boolean force) {
        if (mChannel == null || (!force && isConnectingOrOpen()) || buildAuthContext() == null) {
            return false;
        }
        connect(force);
        return true;
    }

    public synchronized void logoff(long uid) {
        mAutoReconnect = false;
        if (mChannel != null) {
            mChannel.logoff(uid);
        }
    }

    /**
     * Drops the connection without reconnecting; with logoff it counts as signed out.
     */
    public synchronized void disconnect(boolean logoff) {
        mAutoReconnect = false;
        if (mChannel != null) {
            mChannel.disconnect(logoff ? ConnectionChannel.CHANNEL_LOGOFF : ConnectionChannel.CHANNEL_BROKEN);
        }
    }

    public synchronized boolean send(byte[] data) {
        return mChannel != null && mChannel.send(data);
    }

    public synchronized int getStatus() {
        return mChannel == null ? ConnectionChannel.CHANNEL_INIT : mChannel.getStatus();
    }

    public boolean isOpened() {
        return getStatus() == ConnectionChannel.CHANNEL_OPEN;
    }

    public void quickDetect() {
        if (mHeartBeatManager != null) {
            mHeartBeatManager.quickDetect();
        }
    }

    public int getNetType() {
        return NetMonitor.detectNetwork(mContext);
    }

    public void notifyNetworkStateChanged() {
        NetMonitor.initNetType(mContext);
        if (mHeartBeatManager != null) {
            mHeartBeatManager.notifyNetworkStatusChanged();
        }
        if (mAutoReconnect && NetMonitor.hasNetwork(mContext) && !isConnectingOrOpen()) {
            mRetryPolicy.resetRetryCount();
            connect(false);
        }
    }

    public void notifyAppStateChanged(int state) {
        if (mChannel != null) {
            mChannel.notifyAppStateChange(state);
        }
        if (mHeartBeatManager != null) {
            mHeartBeatManager.notifyAppStateChanged(state);
        }
    }

    // ---- events of the channel ----

    @Override
    public void onStatusChanged(int status) {
        if (status == ConnectionChannel.CHANNEL_OPEN) {
            mRetryPolicy.resetRetryCount();
        } else if (status == ConnectionChannel.CHANNEL_BROKEN && mAutoReconnect) {
            mRetryPolicy.increaseRetryCount();
            ThreadPoolScheduler.getInstance().runOnQueueThread(12, mReconnectTask, mRetryPolicy.getNextRetryDelay());
        } else if (status == ConnectionChannel.CHANNEL_KICK || status == ConnectionChannel.CHANNEL_LOGOFF
                || status == ConnectionChannel.CHANNEL_AUTH_FAILED) {
            mAutoReconnect = false;
        }
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onStatusChanged(status);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void onData(int uri, byte[] data) {
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onData(uri, data);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onData(uri, data);
        }
    }

    @Override
    public void onTimeout(int id) {
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onTimeout(id);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onTimeout(id);
        }
    }

    /**
     * A sign-in answer, from the channel or from the visitor sign-in over HTTP. On success the
     * account takes the uid, cookie, token and device data it carries.
     */
    @Override
    public void onAuth(AuthResult result) {
        if (result.getResultCode() == 0) {
            AccountManager account = AccountManager.getInstance();
            if (result.getUid() > 0) {
                account.setUid(result.getUid());
            }
            if (!TextUtils.isEmpty(result.getXsid())) {
                account.setCookie(result.getXsid());
            }
            if (!TextUtils.isEmpty(result.getAlToken())) {
                account.setAlToken(result.getAlToken());
            }
            account.setLastDeviceData(result.getLastDeviceData());
        } else {
            mAutoReconnect = false;
        }
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onAuth(result);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onAuth(result);
        }
    }

    @Override
    public void onLogoff(boolean offline) {
        mAutoReconnect = false;
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onLogoff(offline);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onLogoff(offline);
        }
    }

    @Override
    public void onKickedOut(long uid, int reason) {
        mAutoReconnect = false;
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onKickedOut(uid, reason);
        }
        for (ConnectionListener listener : listeners()) {
            listener.onKickedOut(uid, reason);
        }
    }

    // ---- heartbeat ----

    /**
     * A ping went unanswered: the socket is taken as dead; it is dropped and, when loginIfNeeded,
     * connected again. A quick detect also tells its listener.
     */
    @Override
    public void onSocketStatusChanged(int type, boolean loginIfNeeded) {
        if (type == BaseHeartDetector.QUICK_DETECT_RECONNECT && mQuickDetectListener != null) {
            mQuickDetectListener.onQuickDetectResult(false);
        }
        synchronized (this) {
            if (mChannel != null) {
                mChannel.disconnect(ConnectionChannel.CHANNEL_BROKEN);
            }
        }
        if (loginIfNeeded && mAutoReconnect) {
            connect(false);
        }
    }
}
