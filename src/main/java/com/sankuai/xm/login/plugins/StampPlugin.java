package com.sankuai.xm.login.plugins;

import android.content.Context;

import com.sankuai.xm.login.ConnectionClient;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.ConnectionManager;
import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Keeps the difference between server time and local time. After each sign-in (and when the
 * system time changed) the server's time is asked for; its answer gives the delta, which the
 * listeners are told of. Also remembers the local time of the last sign-in.
 */
public class StampPlugin extends AbstractPlugin<ConnectionClient.StampListener> {

    private volatile long mDelta;
    private volatile long mLastLoginStamp;
    private volatile long mQuerySentAt;

    public StampPlugin(Context context, ConnectionManager connectManager) {
        super(PLUGIN_STAMP, context, connectManager);
    }

    public long getServerStamp(long localStamp) {
        return localStamp + mDelta;
    }

    public long getLastLoginStamp() {
        return mLastLoginStamp;
    }

    public void notifySystemTimeChanged() {
        if (mConnectManager != null && mConnectManager.isOpened()) {
            queryServerStamp();
        }
    }

    private void queryServerStamp() {
        ProtoPacket req = new ProtoPacket();
        req.setUri(LoginUris.URI_LOGIN_QRYSRVTIMESTAMP);
        mQuerySentAt = System.currentTimeMillis();
        mConnectManager.send(req.marshall());
    }

    @Override
    public void onAuth(AuthResult result) {
        if (result != null && result.getResultCode() == 0) {
            mLastLoginStamp = System.currentTimeMillis();
            queryServerStamp();
        }
    }

    @Override
    public void onData(int uri, byte[] data) {
        if (uri != LoginUris.URI_LOGIN_QRYSRVTIMESTAMPRES || data == null) {
            return;
        }
        ProtoPacket res = new ProtoPacket();
        res.unmarshall(data);
        long serverStamp = res.popInt64();
        long now = System.currentTimeMillis();
        // The server's time is taken as of the middle of the round trip.
        long local = mQuerySentAt > 0 ? (mQuerySentAt + now) / 2 : now;
        mDelta = serverStamp - local;
        LoginLog.i("StampPlugin::onData => server stamp delta = " + mDelta);
        synchronized (mPluginListeners) {
            for (ConnectionClient.StampListener listener : mPluginListeners) {
                listener.onServerStampDelta(mDelta);
            }
        }
    }
}
