// Stand-in for the shark long-connection socket: no tunnel server is reachable, so connecting always fails and nothing is written.
package com.dianping.nvnetwork.tunnel2;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class BaseTunnelConnection {

    public interface ConnectListener<T extends BaseTunnelConnection> {
        void connectSuccess(T connection, int elapseTime);

        void connectFailed(T connection, int elapseTime, Object error);
    }

    private final SocketAddress address;
    private boolean closed;

    public BaseTunnelConnection(SocketAddress address) {
        this.address = address;
    }

    public SocketAddress getAddress() {
        return address;
    }

    public String getAddressIp() {
        return address instanceof InetSocketAddress ? ((InetSocketAddress) address).getHostString() : String.valueOf(address);
    }

    /**
     * No round trip was ever measured.
     */
    public int getFakeRtt() {
        return Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseTunnelConnection> void connect(int timeout, ConnectListener<T> listener) {
        listener.connectFailed((T) this, 0, "tunnel not available");
    }

    public boolean isPassEncrypt() {
        return false;
    }

    public boolean checkNeedPing(int interval) throws IOException {
        return false;
    }

    public void ping() throws Exception {
        throw new IOException("tunnel not connected");
    }

    public void write(SecureProtocolData packet) throws IOException {
        throw new IOException("tunnel not connected");
    }

    public void closeConnection() {
        if (!closed) {
            closed = true;
            connectionClosed();
        }
    }

    protected void handlerDataPacketProtocol(SecureProtocolData packet) throws Exception {
    }

    public void notifyConnectionStartWork() {
    }

    protected void connectionClosed() {
    }

    protected void scheduleRun(Runnable runnable, long delay) {
    }

    protected void unscheduleRun(Runnable runnable) {
    }
}
