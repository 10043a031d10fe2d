/*
 * Runs HTTP-style requests over one shared socket connection and matches responses back to callers
 * by request id. send registers a Session in runningSessions and schedules it. The session's first
 * run puts it on a bounded sendQueue and starts a single send thread, which waits briefly for a
 * connection, parks HTTPS sessions while the connection's encryption is pending, and writes each
 * request. Connections are opened by racing one thread per server address, and the first one to
 * connect becomes the shared connection; connectionLock guards it together with the parked queue
 * and the encryption state. Server responses, local timeouts, queue overflows, send failures and
 * broken connections all end in done, which clears the session from every queue and timer and
 * hands it to dispatchDone.
 */
package dianping.com.idleshark.net;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.networklog.NetWorkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.tunnel.BlackWhiteList;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.TunnelUtils;
import com.dianping.nvnetwork.util.UtilTool;

import dianping.com.idleshark.encrypt.Encrypt.SocketSecureManager;
import dianping.com.idleshark.encrypt.tool.Log;

import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdleTunnel implements NVGlobalConfig.TunnelSwitchChangeListener {

    public static final int NOTIFY_CONNECT = 20000;
    public static final int NOTIFY_RECONNECT = 30000;

    public static final int CONNECT_INNER_SHARK = 1;
    public static final int DISCONNECT_INNER_SHARK = 2;
    public static final int NOENCRYPT_INNER_SHARK = 3;
    public static final int WRITE_INNER_SHARK = 4;

    public static final int SHARK_CHECK = 13579;
    BlackWhiteList blackWhiteList;
    long blackWhiteListTime;
    private WaitEncryptRunnable encryptRunnable;

    public static final int TUNNEL_STATUS_CONNECTED = 10000;
    public static final int TUNNEL_STATUS_DISCONNECT = -10000;
    public static final int TUNNEL_STATUS_NOENCRYPT = -20000;

    private static int ack_timeout_times = 0;

    /**
     * Per-request state: the request, its eventual response, the start time of its first run (0
     * until then), the timeout in ms (0 or less means none), and the connection it was written to
     * or parked for. Subclasses build it through createSession.
     */
    protected class Session implements Runnable {

        TunnelRequest request;
        TunnelResponse resp;

        long startTime;
        long timeout;

        IdleTunnelConnection connection;

        /**
         * Lazily creates one ack-timeout task per session. The send thread schedules it for
         * getHttpHold ms after writing the request, and postServerMiddleStatus, done and abort
         * cancel it.
         */
        Runnable ackTimeoutRunnable() {
            if (ackTimeoutRunnable == null) {
                ackTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ack timeout" + ack_timeout_times);
                        // ack_timeout_times is static, so misses from all sessions of all tunnels
                        // add up. With getAckTimeoutTimes of 3, the third unanswered request in a
                        // row triggers rerouting. A server middle status for a known session
                        // resets the count to 0.
                        ack_timeout_times++;
                        // Rerouting applies only when the session went out on the connection still
                        // in use; misses on a stale connection still raise the count but do not
                        // reroute.
                        if (ack_timeout_times >= NVGlobalConfig.instance().getAckTimeoutTimes() && connection == IdleTunnel.this.connection) {
                            smartRoutingLogic(connection);
                            if (connection != null && NVGlobal.monitorService() != null) {

                                try {
                                    String ip = connection.getSocket().getInetAddress().getHostAddress();
                                    NVGlobal.monitorService().pv3(0, "idle_ack_timeout", NVGlobal.networHelper().getNetworkType(), 1, TunnelUtils.ipHash(ip), 0, 0, 200, ip, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reset after rerouting, so the next run of misses starts from zero.
                            ack_timeout_times = 0;
                        }
                    }
                };
            }
            return ackTimeoutRunnable;
        }

        Runnable ackTimeoutRunnable;

        // The first run queues the session for sending; later runs check the timeout.
        public void run() {
            // A startTime of 0 marks the first run, which send schedules with no delay; later runs
            // come from the timeout rescheduling below.
            if (startTime == 0) {
                startTime = timestamp();
                if (timeout > 0) {

                    // Re-runs this session after timeout ms, so the else branch can fail it if no
                    // response has arrived by then.
                    scheduleRun(this, timeout);
                }
                try {
                    // sendQueue holds at most SEND_QUEUE_LIMIT (20) sessions, and add throws
                    // IllegalStateException when it is full, which fails the request with -155 at
                    // once.
                    sendQueue.add(this);
                } catch (Exception ex) {
                    log("encrypt > sendqueue beyond limit");
                    TunnelResponse resp = new TunnelResponse();
                    resp.id = request.id;
                    resp.statusCode = -155;
                    this.resp = resp;
                    done(this);
                    return;
                }
                // The send thread is started lazily. It clears sendThread when interrupted, so a
                // later session starts a new one.
                synchronized (IdleTunnel.this) {
                    if (sendThread == null) {
                        sendThread = new SendThread();
                        sendThread.start();
                    }
                }
            } else if (timeout > 0 && resp == null && runningSessions.get(request.id) == this) {
                // Runs only while the session is unanswered and still registered under its id. The
                // +1 rounds up: with timeout 1000, a run at 999 ms elapsed gives elapse 1000 and
                // already fails the session with -151.
                long elapse = timestamp() - startTime + 1;
                if (elapse >= timeout) {
                    resp = new TunnelResponse();
                    resp.id = request.id;
                    resp.statusCode = -151;
                    done(this);
                }
            }
        }
    }

    public abstract Session createSession(TunnelRequest request, Object argument);

    /**
     * Consumes sendQueue. Each taken session is either parked for encryption, written to the
     * connection, or failed locally, and the loop ends only on interruption.
     */
    private class SendThread extends Thread {

        public SendThread() {
            super("tunnel_send");
        }

        public void run() {
            handlerRequest();
        }

        private void handlerRequest() {
            for (; ; ) {
                Session s;
                try {
                    s = sendQueue.take();
                } catch (InterruptedException ex) {
                    synchronized (IdleTunnel.this) {
                        // Clears the field only if no newer thread has replaced this one.
                        if (sendThread == this)
                            sendThread = null;
                    }
                    return;
                }
                long waitForConnect ;
                // Wait budget for a connection in ms. A non-positive config value falls back to 1
                // ms, since Object.wait(0) would block until notified.
                if (NVGlobalConfig.instance().getWaitTunnelTime() <= 0){
                    waitForConnect = 1;
                }else{
                    waitForConnect = NVGlobalConfig.instance().getWaitTunnelTime();
                }
                boolean isWait = false;
                synchronized (connectionLock) {

                    if (connection == null) {
                        checkConnections();
                        // Waits only while connect threads are running, and only if more than 700
                        // ms have passed since the previous pass. lastWaitTime is updated on every
                        // pass, so sessions taken back to back without a connection do not wait
                        // again. handlerTunnelConnect, or the last failing connect thread, calls
                        // notify to end the wait early.
                        if (lastWaitTime + 700 < timestamp()) {
                            try {
                                if (connectionThreads.get() > 0) {
                                    isWait = true;
                                    connectionLock.wait(waitForConnect);
                                }
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                    lastWaitTime = timestamp();
                }
                synchronized (connectionLock) {
                    // While an IdleConnection's encryption is pending (isEncrypting is set and
                    // socketSecureManager is not yet encrypted), HTTPS requests are parked in
                    // cacheHttpsQueue, tied to this connection, instead of being written.
                    // handlerEncryptSuccess requeues them and handlerEncryptTimeout fails them.
                    if (connection != null && connection instanceof IdleConnection && UtilTool.isHttps(s.request.url) && isEncrypting && !socketSecureManager.isEncrypted()) {
                        // The size is checked before adding, so the queue can reach
                        // HTTPS_QUEUE_LIMIT + 1 (11) entries; beyond that the session fails with
                        // -155.
                        if (cacheHttpsQueue.size() <= HTTPS_QUEUE_LIMIT) {
                            s.connection = connection;
                            cacheHttpsQueue.add(s);
                            log("encrypt > add https to queue url : " + s.request.url);
                        } else {
                            TunnelResponse resp = new TunnelResponse();
                            resp.id = s.request.id;
                            resp.statusCode = -155;
                            s.resp = resp;
                            done(s);
                        }
                        continue;
                    }
                }
                boolean sent = false;
                boolean isSentFail = false;
                synchronized (connectionLock) {

                    if (connection != null) {
                        try {
                            connection.send(s.request);
                            sent = true;
                            s.connection = connection;
                            // After a successful write the session records its connection, which
                            // postBroke uses to fail it if that connection breaks, and arms the
                            // ack timeout.
                            scheduleRun(s.ackTimeoutRunnable(), NVGlobalConfig.instance().getHttpHold());
                        } catch (Exception e) {
                            if (loggable())
                                log("send error in " + connection + " " + e.getClass() + " " + e.getMessage());
                            isSentFail = true;
                            // A failed write discards the shared connection and starts a new
                            // connect attempt right away.
                            connection.close();
                            connection = null;
                            checkConnections();
                        }
                    }

                    // Unsent sessions fail with -154 if the write threw, -157 if this pass waited
                    // for a connection, and -150 otherwise. postResponse ignores ids that are
                    // already finished or aborted.
                    int i = isWait ? -157 : -150;

                    if (!sent) {
                        TunnelResponse resp = new TunnelResponse();
                        resp.id = s.request.id;
                        if (isSentFail) {
                            i = -154;
                        }
                        resp.statusCode = i;
                        postResponse(resp);
                    }
                }
            }
        }
    }

    ;

    /**
     * Live sessions by request id. A session counts as pending only while it is the value stored
     * under its own id, and this is checked before failing or requeueing it.
     */
    final ConcurrentHashMap<String, Session> runningSessions = new ConcurrentHashMap<String, Session>();
    /**
     * Number of connect threads still running; addConnection starts a new round only when it is 0.
     */
    private final AtomicInteger connectionThreads = new AtomicInteger(0);
    /**
     * Guards connection, the parked HTTPS queue, the encryption state and the connect-thread
     * bookkeeping. It is also the monitor the send thread waits on for a new connection.
     */
    private final Object connectionLock = new Object();
    static final int SEND_QUEUE_LIMIT = 20;
    protected final BlockingQueue<Session> sendQueue = new LinkedBlockingQueue<Session>(SEND_QUEUE_LIMIT);
    /**
     * HTTPS sessions parked until encryption on their connection finishes or times out.
     */
    protected final List<Session> cacheHttpsQueue = Collections.synchronizedList(new LinkedList<Session>());
    static final int HTTPS_QUEUE_LIMIT = 10;
    /**
     * The shared connection, or null while none is up; it is volatile because checkConnections
     * reads it without holding connectionLock.
     */
    private volatile IdleTunnelConnection connection;
    private Thread sendThread;
    /**
     * True while HTTPS requests should be parked. It is set on connect and cleared on encryption
     * success, encryption timeout or a break of the current connection.
     */
    private boolean isEncrypting;
    protected SocketSecureManager socketSecureManager;
    private boolean isEncriptVersion = true;
    private long lastWaitTime;
    private long elapseConnectTime;
    private Runnable sofeCloseRunnable;

    /**
     * Registers for tunnel switch changes, so tunnelSwitchChange can close or reopen the
     * connection.
     */
    public IdleTunnel() {
        NVGlobalConfig.instance().addTunnelSwitchChangeListener(this);
        socketSecureManager = SocketSecureManager.newInstance();
    }

    public void prepareConnections() {
        checkConnections();
    }

    /**
     * Closes whatever connection is current when the task fires, defaultClientTimeout ms later.
     * tunnelSwitchChange cancels the task if the switch reopens first.
     */
    private void softCloseConnection() {
        sofeCloseRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (connectionLock) {
                    if (connection != null) {
                        log("softclose : " + connection.getClass().getSimpleName());
                        NetWorkLog.w("idle softclose : " + connection.toString());
                        connection.close();
                        connection = null;
                    }
                }
            }
        };
        scheduleRun(sofeCloseRunnable, defaultClientTimeout());
    }


    /**
     * With softClose, the connection is detached at once and a new connect round starts, but the
     * old socket stays open for defaultClientTimeout ms before it is closed. Otherwise it is
     * closed immediately.
     */
    public void clearConnections(boolean softClose) {
        synchronized (connectionLock) {
            if (connection != null) {
                if (softClose) {
                    final IdleTunnelConnection temp = connection;
                    connection = null;

                    prepareConnections();
                    scheduleRun(new Runnable() {

                        @Override
                        public void run() {
                            if (temp != null) {
                                log("softclose : " + temp.getClass().getSimpleName());
                                NetWorkLog.w("idle softclose : " + temp.toString());
                                temp.close();
                            }
                        }
                    }, defaultClientTimeout());
                } else {
                    connection.close();
                    connection = null;
                }
            }
        }
    }

    protected void checkConnections() {

        if (connection == null) {
            addConnection(getServers());
        }
    }

    /**
     * Starts one connect thread per address in the model, all racing. The first socket to connect
     * becomes the connection, and later ones are closed in handlerTunnelConnect.
     */
    private void addConnection(final FetchIPListManager.IPServersModel model) {
        if (model == null)
            return;
        if (NVGlobal.clientStatus() == 10000 ||
                NVGlobal.clientStatus() == 10002 && NVGlobalConfig.instance().isCloseTCPInBackground())
            return;
        synchronized (connectionLock) {

            // A round starts only when no connect threads are running and no connection exists, so
            // overlapping calls do not open duplicate rounds.
            if (connectionThreads.get() == 0 && connection == null) {
                List<SocketAddress> servers = model.ipList;

                ArrayList<SocketAddress> addrs = new ArrayList<SocketAddress>(servers);
                log("addConnection~~ :Start Time : " + System.currentTimeMillis());
                if (isNetworkConnected() && !addrs.isEmpty()) {

                    elapseConnectTime = timestamp();
                    for (final SocketAddress item : addrs) {
                        // Counted before the thread starts, so a concurrent addConnection sees the
                        // round as running.
                        connectionThreads.getAndIncrement();
                        new Thread("tunnel_connect") {
                            public void run() {
                                super.run();
                                try {
                                    NetWorkLog.w("idle start connect to " + item.toString());
                                    Socket s = new Socket();
                                    // Blocks for up to defaultClientTimeout (15000 ms) per
                                    // address. Any exception falls through to the failure
                                    // bookkeeping below.
                                    s.connect(item, defaultClientTimeout());

                                    IdleConnection tc = getIdleTunnelConnection();
                                    tc.setSocket(s);
                                    tc.setTunnel(IdleTunnel.this);
                                    handlerTunnelConnect(item, tc);
                                    return;
                                } catch (Exception ex) {
                                }

                                synchronized (connectionLock) {

                                    // Only the last thread of a round to finish reports failure,
                                    // and only if no other address connected. It also wakes the
                                    // send thread waiting on connectionLock.
                                    int temp = connectionThreads.decrementAndGet();
                                    if (temp == 0) {
                                        if (connection == null) {
                                            onConnectResult(item, -1);
                                            log("fail connect socket : " + item.toString());
                                            handlerFailConnect(model);
                                        }
                                        connectionLock.notify();
                                    }
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    protected void onConnectResult(SocketAddress addr, long elapse) {
    }

    /**
     * Called from a connect thread after its socket connects.
     */
    protected void handlerTunnelConnect(SocketAddress item, IdleTunnelConnection tc) {
        synchronized (connectionLock) {

            // The first connection to arrive wins. It resets the ack miss count, is initialised,
            // starts pinging, opens an encryption wait window and wakes the send thread.
            if (connection == null) {
                long elapse = timestamp() - elapseConnectTime;
                if (loggable())
                    log(item + " connected in " + elapse + "ms");

                log("encrypt > connected");
                ack_timeout_times = 0;
                connection = tc;
                connection.init();
                if (isCanEncryptWait())
                    isEncrypting = true;

                connection.startPing();
                handlerWaitEncrypt();
                log("IdleTunnel connected");
                connectionLock.notify();
                onConnectResult(item, elapse);

            } else if (connection != tc) {
                // A socket that lost the race is closed and dropped.
                tc.close();
            }
            // Decremented under the lock for winners and losers alike, matching the increment in
            // addConnection.
            connectionThreads.decrementAndGet();
        }
        Log.d("handlerTunnelConnect end");
    }

    /**
     * Any previous wait window is cancelled and fired at once, failing sessions still parked for
     * its connection with -157. A new window of getWaitEncryptTime ms is then scheduled for the
     * current connection.
     */
    private void handlerWaitEncrypt() {
        synchronized (connectionLock) {
            if (encryptRunnable != null) {
                unscheduleRun(encryptRunnable);
                encryptRunnable.handlerEncryptWaitTimeout();
                encryptRunnable = null;
            }
            NVGlobalConfig instance = NVGlobalConfig.instance();
            int encryptWait = instance.getWaitEncryptTime();
            boolean isCanEncryptWait = isCanEncryptWait();
            if (isCanEncryptWait) {
                isEncrypting = true;
                log("encrypt > start https encrypt wait");
                encryptRunnable = new WaitEncryptRunnable(connection);
                scheduleRun(encryptRunnable, encryptWait);
            } else {
                isEncrypting = false;
            }
        }
    }

    private boolean isCanEncryptWait() {
        return true;
    }

    ;

    /**
     * Stores the server-sent black/white list together with the time it arrived, in timestamp ms.
     */
    public void postReged(IdleTunnelConnection mtc, BlackWhiteList whiteList) {
        blackWhiteList = whiteList;
        blackWhiteListTime = timestamp();
    }

    public void postLoadbalance(IdleTunnelConnection mtc, SocketAddress[] loads) {
    }

    /**
     * Assigns a request id if there is none and registers the session before scheduling it, so
     * responses and timeouts can find it. timeout is in ms; 0 or less disables the local timeout.
     */
    public void send(TunnelRequest req, int timeout, Object argument) {

        if (req.id == null) {

            req.id = TunnelUtils.generateHttpRequestId();
        }

        Session s = createSession(req, argument);
        s.timeout = timeout;

        synchronized (runningSessions) {
            runningSessions.put(req.id, s);
        }
        scheduleRun(s, 0);
    }

    /**
     * Responses for ids no longer in runningSessions (finished, aborted or timed out) are dropped.
     */
    public void postResponse(TunnelResponse resp) {
        Session s = runningSessions.get(resp.id);
        if (s != null) {
            s.resp = resp;
            done(s);
        }
    }

    protected void handlerRequestAlreadySendToServer(Session session) {

    }

    /**
     * Handles an intermediate status from the server for requestId. A status of 1 means the
     * request reached the server; negative values are reported with code s - 190 and fail the
     * session with -162.
     */
    public void postServerMiddleStatus(IdleTunnelConnection item, int s, String requestId) {
        Session session = null;
        if (!TextUtils.isEmpty(requestId)) {
            session = runningSessions.get(requestId);
            if (session != null) {
                // Any status for a known session cancels its ack timeout and clears the shared
                // miss count.
                if (session.ackTimeoutRunnable != null) {
                    unscheduleRun(session.ackTimeoutRunnable);
                }
                ack_timeout_times = 0;
            }
        }
        if (s == 1) {
            if (session != null) {
                handlerRequestAlreadySendToServer(session);
            }
        } else if (s < 0) {
            // Example: s = -150 gives code -340, and on the current connection it falls in (-200,
            // -100] and triggers rerouting. s = -250 or s = -1 instead sets the config flag that
            // closes the TCP tunnel.
            int code = s - 190;
            if (NVGlobal.monitorService() != null){
                String url = null;
                if (session != null && session.request != null){
                    url = session.request.url;
                }
                NVGlobal.monitorService().pv4(0L,"idle_tunnel_response_parse_failed",1, 2, code, 0, 0, 0, null, url, 1);
            }
            if (session != null) {
                TunnelResponse resp = new TunnelResponse();
                resp.id = session.request.id;
                resp.statusCode = -162;
                postResponse(resp);
                if (item == connection && s > -200 && s <= -100) {
                    smartRoutingLogic(item);
                    if (item != null && NVGlobal.monitorService() != null) {

                        try {
                            String ip = item.getSocket().getInetAddress().getHostAddress();
                            NVGlobal.monitorService().pv3(0, "idle_ack_unsent", NVGlobal.networHelper().getNetworkType(), 1, TunnelUtils.ipHash(ip), 0, 0, 200, ip, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (item == connection && (s > -300 && s <= -200 || s == -1)) {
                    NVGlobalConfig.instance().setCloseTcpTunnel(true);
                }
            }
        }
    }

    /**
     * Acts only for the current connection and only when smart routing is enabled. It isolates the
     * connection's IP, refetches the IP list, soft-closes the connection and starts a new connect
     * round. A failure to read the IP skips the isolation but not the rest.
     */
    private void smartRoutingLogic(IdleTunnelConnection item) {
        if (NVGlobalConfig.instance().isUseSmartRoutingLogic() && item == connection) {
            try {
                if (item != null) {
                    String ip = item.getSocket().getInetAddress().getHostAddress();
                    if (!TextUtils.isEmpty(ip)) {
                        FetchIPListManager.newInstance(NVGlobal.context()).addIsolationIP(ip);
                    }
                }
            } catch (Exception e) {
            }

            FetchIPListManager.newInstance(NVGlobal.context()).fetchIPListFromNet(0);

            clearConnections(true);
            prepareConnections();
        }
    }

    /**
     * Called when item breaks. HTTPS sessions parked on it fail with -157, and sessions written on
     * it fail with type unless a response is already set. If it is the current connection, the
     * encryption window is cancelled and the connection is cleared.
     */
    public void postBroke(IdleTunnelConnection item, int type) {
        synchronized (connectionLock) {

            // Iterates a snapshot, since done removes entries while the loop runs.
            ArrayList<Session> tmp = new ArrayList<Session>();
            for (Map.Entry<String, Session> e : runningSessions.entrySet()) {
                tmp.add(e.getValue());
            }
            log("encrypt > postBroke");
            handlerEncryptTimeout(item);

            for (Session s : tmp) {
                // Only sessions tied to item and still registered under their id are finished
                // here.
                if (s.connection == item && s == runningSessions.get(s.request.id)) {

                    if (s.resp == null) {
                        TunnelResponse resp = new TunnelResponse();
                        resp.id = s.request.id;
                        resp.statusCode = type;
                        s.resp = resp;
                    }
                    done(s);
                }
            }

            // A broken connection other than the current one leaves the shared state untouched.
            if (item == connection) {
                if (encryptRunnable != null)
                    unscheduleRun(encryptRunnable);
                isEncrypting = false;

                handlerTunnelDisconnect(item);
                log("idle_tunnel connect break");
                connection = null;

            }
        }
    }

    protected void handlerTunnelDisconnect(IdleTunnelConnection temp) {
    }

    /**
     * Withdraws a session without calling dispatchDone: it is removed from the map, the send queue
     * and both timers. If it is still parked in cacheHttpsQueue, later requeueing skips it because
     * it is no longer registered.
     */
    public void abort(String reqId) {
        Session s = runningSessions.remove(reqId);
        if (s != null) {
            sendQueue.remove(s);
            unscheduleRun(s);
            if (s.ackTimeoutRunnable != null) {
                unscheduleRun(s.ackTimeoutRunnable);
            }
        }
    }

    /**
     * Completion path: clears the session from the map, the parked and send queues and both
     * timers, then hands it to dispatchDone.
     */
    private void done(Session s) {

        runningSessions.remove(s.request.id);
        cacheHttpsQueue.remove(s);
        sendQueue.remove(s);
        unscheduleRun(s);
        if (s.ackTimeoutRunnable != null) {
            unscheduleRun(s.ackTimeoutRunnable);
        }
        dispatchDone(s);
    }

    private void removeHttpsQueue(Session s) {
        synchronized (connectionLock) {
            cacheHttpsQueue.remove(s);
        }
    }

    /**
     * Encryption wait window for one connection. It fires after getWaitEncryptTime ms or is
     * triggered early by handlerWaitEncrypt, and it acts at most once because waitConn is cleared.
     */
    private class WaitEncryptRunnable implements Runnable {

        private IdleTunnelConnection waitConn;

        public WaitEncryptRunnable(IdleTunnelConnection connection) {
            waitConn = connection;
        }

        @Override
        public void run() {
            handlerEncryptWaitTimeout();
        }

        public void handlerEncryptWaitTimeout() {
            synchronized (connectionLock) {
                log("encrypt > https encrypt timeout , clear item from queue");
                if (waitConn != null) {
                    handlerEncryptTimeout(waitConn);
                    isEncrypting = false;
                    waitConn = null;
                }
            }
        }

    }


    /**
     * Moves parked sessions that are still live into sendQueue. A session that does not fit is
     * logged and fails with -155.
     */
    protected void handlerEncryptSuccess() {
        synchronized (connectionLock) {
            log("encrypt > handlerEncryptSuccess start");
            // Cancels the pending encryption timeout so it cannot fail sessions that are being
            // requeued.
            if (encryptRunnable != null)
                unscheduleRun(encryptRunnable);
            if (connection != null && !cacheHttpsQueue.isEmpty()) {
                // Iterates a copy because done, called on overflow, removes entries from
                // cacheHttpsQueue.
                for (Session s : new ArrayList<Session>(cacheHttpsQueue)) {
                    // Finished or aborted sessions are skipped.
                    if (runningSessions.get(s.request.id) == s) {
                        try {
                            sendQueue.add(s);
                            log("encrypt > https item add session queue , URL add  : " + s.request.url);
                        } catch (Exception ex) {
                            if (ex != null && ex instanceof IllegalStateException)
                                log("encrypt > https add sendqueue failure , because limit ");
                            ex.printStackTrace();
                            TunnelResponse resp = new TunnelResponse();
                            resp.id = s.request.id;
                            resp.statusCode = -155;
                            s.resp = resp;
                            done(s);
                        }
                    }
                }
                // Cleared afterwards, which also drops the skipped sessions.
                cacheHttpsQueue.clear();
            }
            isEncrypting = false;
        }
        log("encrypt > handlerEncryptSuccess end");
    }


    /**
     * Fails sessions parked for item with -157 if they are still registered, and removes all of
     * them from the parked queue. They are gathered into a separate list first because
     * postResponse leads to done, which removes entries from cacheHttpsQueue during the loop.
     */
    private void handlerEncryptTimeout(IdleTunnelConnection item) {
        synchronized (connectionLock) {
            if (!cacheHttpsQueue.isEmpty()) {
                List<Session> tempDelete = new LinkedList<>();
                List<Session> tempWaitTimeout = new LinkedList<>();
                for (Session s : cacheHttpsQueue) {
                    if (s.connection == item)
                        tempWaitTimeout.add(s);
                }
                for (Session s : tempWaitTimeout) {
                    log("encrypt > clear https Ca cheQueue");
                    tempDelete.add(s);
                    if (runningSessions.get(s.request.id) == s) {
                        log("encrypt > encrypt timeout");
                        TunnelResponse resp = new TunnelResponse();
                        resp.id = s.request.id;
                        resp.statusCode = -157;
                        postResponse(resp);
                    }
                }

                cacheHttpsQueue.removeAll(tempDelete);
            }
        }
    }


    protected int maxConnectingThread() {
        return 2;
    }


    protected int maxConnectionCount() {
        return 5;
    }

    /**
     * Used both as the socket connect timeout and as the soft-close delay, in ms.
     */
    public int defaultClientTimeout() {
        return 15000;
    }

    public int defaultServerTimeout() {
        return 0;
    }

    public int pingInterval() {
        return 30000;
    }

    public abstract void scheduleRun(Runnable run, long delay);

    public abstract void unscheduleRun(Runnable run);

    protected abstract FetchIPListManager.IPServersModel getServers();

    protected abstract boolean isNetworkConnected();

    protected abstract void handlerFailConnect(FetchIPListManager.IPServersModel model);

    /**
     * Monotonic milliseconds from System.nanoTime, so intervals are unaffected by wall-clock
     * changes; the values are meaningful only as differences.
     */
    public long timestamp() {
        return System.nanoTime() / 1000000;
    }

    public boolean loggable() {
        return false;
    }

    public void log(String str) {
    }

    public String getDpid() {
        return "0";
    }

    ;

    public String getVersion() {
        return "7.2";
    }

    ;

    public String getToken() {
        return null;
    }

    ;

    /**
     * Connect threads call this for each new socket; subclasses may supply a different
     * IdleConnection.
     */
    public IdleConnection getIdleTunnelConnection() {

        return new IdleConnection();
    }

    /**
     * Receives each session finished through done, with resp already set.
     */
    public abstract void dispatchDone(Session role);

    /**
     * Fails the session with the given id with -146.
     */
    public void postNoSecure(String NoSecure) {
        Session s = runningSessions.get(NoSecure);
        if (s != null) {
            TunnelResponse resp = new TunnelResponse();
            resp.id = NoSecure;
            resp.statusCode = -146;
            s.resp = resp;
            done(s);
        }
    }

    /**
     * Returns the field below, which starts at TUNNEL_STATUS_DISCONNECT.
     */
    public int tunnelStatus() {
        return tunnelStatus;
    }

    private int tunnelStatus = TUNNEL_STATUS_DISCONNECT;

    public void postNotifyMessage(IdleTunnelConnection item, Message message) {

    }

    /**
     * Closing is deferred by defaultClientTimeout ms through softCloseConnection. Reopening
     * cancels a pending soft close and starts a connect round if there is no connection.
     */
    @Override
    public void tunnelSwitchChange(boolean isClose) {
        if (isClose) {
            softCloseConnection();
        } else {
            if (sofeCloseRunnable != null) {
                unscheduleRun(sofeCloseRunnable);
            }
            checkConnections();
        }
    }
}
