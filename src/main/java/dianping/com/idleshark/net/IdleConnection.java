/*
 * Implements IdleTunnelConnection without the tunnel protocol. send, ping, register and
 * loadbalance each throw an IOException at once, rtt reports -1, and both ping times report 0. It
 * only keeps what it is given, namely the socket, the owning tunnel and a model object. close
 * closes that socket when one has been set.
 */
package dianping.com.idleshark.net;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.TunnelRequest;

import java.io.IOException;
import java.net.Socket;

/**
 * The idle tunnel socket. The idle tunnel server protocol is not available here, so sending fails
 * at once and the tunnel fails the request over to HTTP.
 */
public class IdleConnection implements IdleTunnelConnection {

    /**
     * Set from outside through setSocket and null until then, which close allows for.
     */
    private Socket socket;
    private IdleTunnel tunnel;
    private Object model;

    @Override
    public void send(TunnelRequest req) throws Exception {
        throw new IOException("idle tunnel protocol not available");
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                // A failure to close is swallowed, so close never propagates it to the caller.
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void ping() throws Exception {
        throw new IOException("idle tunnel protocol not available");
    }

    @Override
    public int rtt() {
        // No ping is ever sent, so no round-trip time is measured.
        return -1;
    }

    @Override
    public Object getModel() {
        return model;
    }

    @Override
    public void setModel(Object model) {
        // The model is held opaquely and handed back unchanged by getModel.
        this.model = model;
    }

    @Override
    public void init() {
    }

    @Override
    public void register() throws Exception {
        throw new IOException("idle tunnel protocol not available");
    }

    @Override
    public void loadbalance() throws Exception {
        throw new IOException("idle tunnel protocol not available");
    }

    @Override
    public void setTunnel(IdleTunnel tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public long getLastPingSendTime() {
        return 0;
    }

    @Override
    public long getLastPingRespTime() {
        return 0;
    }

    @Override
    public void startPing() {
    }

    @Override
    public void notifyConnectionMessage(Message message) {
    }
}
