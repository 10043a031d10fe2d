package com.sankuai.xm.login.net;

import com.sankuai.xm.login.LoginLog;

import java.nio.channels.Selector;

/**
 * Plain stand-in for the TCP link to the IM servers: it opens no socket and contacts no address.
 * A connect is answered at once as a failed connect (reason 9, as NetUdpLink uses), so the
 * connection code goes on to its retry and fallback handling; sends on it are dropped.
 */
public class NetTcpLink extends NetLinkBase {

    private boolean mClosed;

    public NetTcpLink(int id, Selector selector, INetLinkHandler handler) {
        super(id, selector, handler);
    }

    @Override
    public void connect(String ip, int port) {
        LoginLog.w("NetTcpLink::connect => no long connection in this build, link id = " + mLinkId);
        close(true, 9);
    }

    @Override
    public void send(byte[] buf, int offset, int len) {
        LoginLog.w("NetTcpLink::send => link not connected, link id = " + mLinkId + ", len = " + len);
    }

    @Override
    public void close(boolean callback, int reason) {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (callback && mHandler != null) {
            mHandler.onDisconnected(mLinkId, reason);
        }
    }

    @Override
    public void onRead() {
    }

    @Override
    public void onConnected() {
        if (mHandler != null) {
            mHandler.onConnected(mLinkId);
        }
    }
}
