package com.sankuai.xm.login.net;

import java.nio.channels.Selector;

/**
 * One link of the SocketQueue, identified by its link id; it tells its handler of connect,
 * data, disconnect and timeouts. All calls come on the queue's thread.
 */
public abstract class NetLinkBase {

    protected int mLinkId;
    protected Selector mSelector;
    protected INetLinkHandler mHandler;

    public NetLinkBase(int id, Selector selector, INetLinkHandler handler) {
        mLinkId = id;
        mSelector = selector;
        mHandler = handler;
    }

    public int getLinkId() {
        return mLinkId;
    }

    public abstract void connect(String ip, int port);

    public abstract void send(byte[] buf, int offset, int len);

    /**
     * With callback the handler is told of the disconnect, with reason.
     */
    public abstract void close(boolean callback, int reason);

    public abstract void onRead();

    public abstract void onConnected();

    public void onTimeout(int linkId, int id) {
        if (mHandler != null) {
            mHandler.onTimeout(linkId, id);
        }
    }
}
