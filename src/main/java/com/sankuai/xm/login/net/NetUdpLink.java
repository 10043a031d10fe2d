/*
 * Wraps a non-blocking UDP DatagramChannel as a link that reports events to an INetLinkHandler
 * under its link id. The constructor opens the channel and a reusable read buffer; connect
 * registers it with the shared selector for reads and fixes the peer; send writes datagrams;
 * onRead passes each received datagram to the handler. Any failure in connect, send or read ends
 * in close, which tells the handler the reason code only when asked to.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.login.LoginLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class NetUdpLink extends NetLinkBase {

    protected DatagramChannel mChannel = null;
    protected ByteBuffer mReadBuffer = null;

    public NetUdpLink(int id, Selector selector, INetLinkHandler handler) {
        super(id, selector, handler);

        try {
            mChannel = DatagramChannel.open();
            mChannel.configureBlocking(false);
        } catch (IOException e) {
            LoginLog.e(e, "NetUdpLink::NetUdpLink => exception: " + e.getMessage());
        }

        // 65536 bytes holds any UDP datagram; a larger remainder would be dropped, since a
        // datagram read truncates to the buffer's free space.
        mReadBuffer = ByteBuffer.allocate(65536);
        mReadBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void connect(String ip, int port) {
        LoginLog.d("NetUdpLink::connect => link id=" + mLinkId);
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), port);

            // The link is attached to its selection key so code handling a selected key can get
            // back to this link and call onRead.
            mChannel.register(mSelector, SelectionKey.OP_READ);
            mChannel.keyFor(mSelector).attach(this);
            // Connecting a datagram channel sends nothing; it only fixes the peer, which read and
            // write require.
            mChannel.connect(address);

            // UDP has no handshake, so the link counts as connected once the peer is set.
            onConnected();
        } catch (Exception e) {
            LoginLog.e(e, "NetUdpLink::connect => exception=" + e.getMessage());
            close(true, 9);
        }
    }

    @Override
    public void send(byte[] buf, int offset, int len) {
        try {
            int ret = mChannel.write(ByteBuffer.wrap(buf, offset, len));
            if (ret < 0) {
                close(true, 10);
            }
        } catch (Exception e) {
            LoginLog.e(e, "NetUdpLink::send => exception=" + e.getMessage());
            close(true, 10);
        }
    }

    @Override
    public void close(boolean callback, int reason) {
        LoginLog.d("NetUdpLink::close => link id=" + mLinkId);
        try {
            if (mChannel.isOpen()) {
                mChannel.close();
            }

            // With callback false the channel closes without notifying the handler.
            if (callback) {
                mHandler.onDisconnected(mLinkId, reason);
            }
        } catch (Exception e) {
            LoginLog.e(e, "NetUdpLink::close => exception=" + e.getMessage());
        }
    }

    @Override
    public void onRead() {
        if (!mChannel.isConnected()) {
            LoginLog.w("NetUdpLink::onRead => mChannel is not connected.");
            return;
        }

        try {
            // Clearing and then flipping after the read leaves the handler a view from 0 to the
            // datagram's length. The buffer is reused on every read, so the handler must consume
            // it before the next read.
            mReadBuffer.clear();

            int len = mChannel.read(mReadBuffer);
            if (len == -1) {
                LoginLog.d("NetUdpLink::onRead => len == -1");
                close(true, 8);
            } else {
                mReadBuffer.flip();
                mHandler.onData(mLinkId, mReadBuffer);
            }
        } catch (Exception e) {
            LoginLog.e(e, "NetUdpLink::onRead => exception=" + e.getMessage());
            close(true, 8);
        }
    }

    @Override
    public void onConnected() {
        LoginLog.d("NetUdpLink::onConnected => link id=" + mLinkId);

        mHandler.onConnected(mLinkId);
    }
}
