// Stand-in for the shark long-connection socket: it carries the tunnel's packets over HTTP to the tunnel server at
// its address (the local server, where the debug tunnel address points) and polls there for the packets that the
// server sends, handing each on as a packet of flag 151. A push login posted while no connection is open is kept and
// sent by the next connection that opens.
package com.dianping.nvnetwork.tunnel2;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.util.RxBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import rx.functions.Action1;

public class BaseTunnelConnection {

    public interface ConnectListener<T extends BaseTunnelConnection> {
        void connectSuccess(T connection, int elapseTime);

        void connectFailed(T connection, int elapseTime, Object error);
    }

    /** How often the server is asked for the packets it holds, in milliseconds. */
    private static final int POLL_INTERVAL = 100;

    /** The push tunnel's tag and message of a frame to send, and the frame command of a login. */
    private static final int SHARK_CHECK = 13579;
    private static final int WRITE = 150;
    private static final byte LOGIN = 1;

    private static final Object held = new Object();
    private static int openConnections;
    /** The last login posted while no connection was open; the next one to open sends it. */
    private static byte[] heldLogin;
    /** The held login that an opening connection sent, so that it goes out only once. */
    private static byte[] sentLogin;

    static {
        RxBus.getDefault().toObserverable(Message.class).subscribe(new Action1<Message>() {
            @Override
            public void call(Message msg) {
                if (msg.arg1 == SHARK_CHECK && msg.what == WRITE && msg.obj instanceof byte[]
                        && ((byte[]) msg.obj).length > 1 && ((byte[]) msg.obj)[1] == LOGIN) {
                    synchronized (held) {
                        if (openConnections == 0) {
                            heldLogin = (byte[]) msg.obj;
                        }
                    }
                }
            }
        });
    }

    private final SocketAddress address;
    private volatile boolean closed;
    private boolean open;
    private volatile String session;
    private int rtt = Integer.MAX_VALUE;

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
     * How long the connect took, in milliseconds; the worst value while not connected.
     */
    public int getFakeRtt() {
        return rtt;
    }

    /**
     * Opens a session at the tunnel server on a thread of its own and tells the listener there.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseTunnelConnection> void connect(final int timeout, final ConnectListener<T> listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    session = new String(exchange("/sharkpush/open", new byte[0], timeout), StandardCharsets.UTF_8);
                    rtt = (int) (System.currentTimeMillis() - start);
                    listener.connectSuccess((T) BaseTunnelConnection.this, rtt);
                    sendHeldLogin();
                    poll();
                } catch (IOException e) {
                    listener.connectFailed((T) BaseTunnelConnection.this, (int) (System.currentTimeMillis() - start), e);
                }
            }
        }, "tunnel " + getAddressIp());
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isPassEncrypt() {
        return false;
    }

    /**
     * The polling keeps the session alive, so no ping is needed.
     */
    public boolean checkNeedPing(int interval) throws IOException {
        return false;
    }

    public void ping() throws Exception {
        if (closed || session == null) {
            throw new IOException("tunnel not connected");
        }
    }

    /**
     * Sends the packet's payload; the server's answers come with the next poll.
     */
    public void write(SecureProtocolData packet) throws IOException {
        if (closed || session == null) {
            throw new IOException("tunnel not connected");
        }
        synchronized (held) {
            if (packet.source == heldLogin) {
                heldLogin = null;
            } else if (packet.source == sentLogin) {
                sentLogin = null;
                return;
            }
        }
        exchange("/sharkpush/write?session=" + session, packet.source, 5000);
    }

    public void closeConnection() {
        if (!closed) {
            closed = true;
            synchronized (held) {
                if (open) {
                    open = false;
                    openConnections--;
                }
            }
            connectionClosed();
        }
    }

    /**
     * Counts this connection open, unless the race closed it, and sends the login held till then;
     * a failed send closes it, as a failed write does.
     */
    private void sendHeldLogin() {
        byte[] login;
        synchronized (held) {
            if (closed) {
                return;
            }
            open = true;
            openConnections++;
            login = heldLogin;
            heldLogin = null;
            sentLogin = login;
        }
        if (login != null) {
            try {
                exchange("/sharkpush/write?session=" + session, login, 5000);
            } catch (IOException e) {
                closeConnection();
            }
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

    /**
     * Asks for the held packets until the connection closes; a failed request closes it.
     */
    private void poll() {
        while (!closed) {
            try {
                ByteBuffer packets = ByteBuffer.wrap(exchange("/sharkpush/read?session=" + session, new byte[0], 5000));
                while (packets.remaining() >= 4 && !closed) {
                    SecureProtocolData packet = new SecureProtocolData();
                    packet.flag = 151;
                    packet.array = new byte[packets.getInt()];
                    packets.get(packet.array);
                    try {
                        handlerDataPacketProtocol(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Thread.sleep(POLL_INTERVAL);
            } catch (IOException | InterruptedException e) {
                closeConnection();
            }
        }
    }

    /**
     * Posts the body to the path at the tunnel server and answers the response's body.
     */
    private byte[] exchange(String path, byte[] body, int timeout) throws IOException {
        if (!(address instanceof InetSocketAddress)) {
            throw new IOException("no tunnel address");
        }
        InetSocketAddress inet = (InetSocketAddress) address;
        HttpURLConnection connection = (HttpURLConnection) new URL("http", inet.getHostString(), inet.getPort(), path).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("tunnel server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
