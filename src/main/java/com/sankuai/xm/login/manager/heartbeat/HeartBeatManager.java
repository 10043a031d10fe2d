/*
 * Passes every lifecycle call and connection event to a SmartHeartDetector created in the
 * constructor, so callers use one listener object while the detector does the heartbeat work. The
 * channel and callback go only to that detector.
 */
package com.sankuai.xm.login.manager.heartbeat;

import android.content.Context;

import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.BaseConnectionListener;
import com.sankuai.xm.login.manager.channel.ConnectionChannel;

public class HeartBeatManager extends BaseConnectionListener {

    private Context mContext;
    private BaseHeartDetector mHeartDetector;

    public HeartBeatManager(Context context, final ConnectionChannel channel, BaseHeartDetector.Callback callback) {
        mContext = context;
        mHeartDetector = new SmartHeartDetector(context, channel, callback);
    }

    public void startDetect() {
        mHeartDetector.startDetect();
    }

    public void quickDetect() {
        mHeartDetector.quickDetect();
    }

    public void stopDetect() {
        mHeartDetector.stopDetect();
    }

    /**
     * Status, data, timeout, auth, logoff and kick-out events are forwarded unchanged.
     */
    @Override
    public void onStatusChanged(int status) {
        mHeartDetector.onStatusChanged(status);
    }

    @Override
    public void onData(int uri, byte[] data) {
        mHeartDetector.onData(uri, data);
    }

    @Override
    public void onTimeout(int uri) {
        mHeartDetector.onTimeout(uri);
    }

    @Override
    public void onAuth(AuthResult result) {
        mHeartDetector.onAuth(result);
    }

    @Override
    public void onLogoff(boolean autoLogin) {
        mHeartDetector.onLogoff(autoLogin);
    }

    @Override
    public void onKickedOut(final long uid, final int clientType) {
        mHeartDetector.onKickedOut(uid, clientType);
    }

    public void notifyAppStateChanged(int state) {
        mHeartDetector.notifyAppStateChanged(state);
    }

    public void notifyNetworkStatusChanged() {
        mHeartDetector.notifyNetworkStatusChanged();
    }
}
