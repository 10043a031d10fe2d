/*
 * Contract for one tunnel socket connection used by IdleTunnel. It is given a socket and its
 * tunnel, initialised, and then sends requests and pings. If send throws, IdleTunnel treats it as
 * a failed write and drops the connection.
 */
package dianping.com.idleshark.net;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.TunnelRequest;

import java.net.Socket;

public interface IdleTunnelConnection {
    public static final int SUCCESS_PING = 1;
    public static final int FAIL_PING = 2;

    void send(TunnelRequest req) throws  Exception;

    void close();

    void ping() throws Exception;

    int rtt();

    Object getModel();

    void setModel(Object model);

    void init();

    void register() throws  Exception;

    void loadbalance() throws  Exception;

    void setTunnel(IdleTunnel tunnel);

    void setSocket(Socket socket);

    Socket getSocket();

    long getLastPingSendTime();

    long getLastPingRespTime();

    void startPing();

    void notifyConnectionMessage(Message message);
}
