/*
 * Maintains the push tunnel's current connection in an atomic reference and opens new ones either
 * by racing the addresses from FetchIPListManager or, when the list's cacheType is 3, by starting
 * queued connections in batches from a background thread. Connect, reconnect, send and debug
 * requests arrive as RxBus Message events, and together with the switch-config callback they lead
 * into checkConnection, which returns early while a connection or a race already exists.
 * Smart-routing results can trigger a soft switch that connects to a faster address first and only
 * then swaps out and closes the old connection. Connections report back through postNotifyMessage
 * and postBroke, which act only for the connection that is current.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.tunnel2.ConnectRacingTask;
import com.dianping.nvnetwork.tunnel2.SmartRouting;
import com.dianping.nvnetwork.tunnel2.SmartRoutingMsg;
import com.dianping.nvnetwork.util.Daemon;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.RxBus;

import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SharkPushTunnel implements NVGlobalConfig.TunnelSwitchChangeListener {

    /**
     * Marker carried in arg1: inbound connect and send requests must have it, and every message
     * that postNotifyMessage posts sets it.
     */
    public static final int SHARK_CHECK = 13579;

    /**
     * Codes placed in the what field of messages posted to RxBus, and the two values tunnelStatus
     * can hold.
     */
    public static final int TUNNEL_STATUS_CONNECTED = 10000;
    public static final int TUNNEL_STATUS_DISCONNECT = -10000;

    /**
     * Inbound what codes: NOTIFY_CONNECT is matched only together with arg1 SHARK_CHECK, while
     * NOTIFY_RECONNECT is matched on what alone.
     */
    public static final int NOTIFY_CONNECT = 20000;
    public static final int NOTIFY_RECONNECT = 30000;

    /**
     * Codes a SharkPushTunnelConnection passes to postNotifyMessage, which translates them into
     * the RxBus codes above.
     */
    public static final int WRITE_INNER_SHARK  = 4;
    public static final int CONNECT_INNER_SHARK = 1;
    public static final int DISCONNECT_INNER_SHARK = 2;

    private Context context;
    /**
     * Starts as TUNNEL_STATUS_DISCONNECT and is changed only by postNotifyMessage, for the current
     * connection.
     */
    private int tunnelStatus;

    private FetchIPListManager fetchIPListManager;
    /**
     * Connection in use, or null when there is none, which is the state checkConnection needs
     * before it starts a race; set on race or soft-switch success and cleared by postBroke.
     */
    private AtomicReference<SharkPushTunnelConnection> connectionRef = new AtomicReference<>();
    /**
     * Non-null while a race runs, which blocks checkConnection from starting a second one; cleared
     * when the race completes or fails.
     */
    private AtomicReference<MyConnectRacingTask> connectRacingTaskRef = new AtomicReference<>();
    /**
     * Pending delayed close, so at most one soft close is queued and a restored switch can cancel
     * it.
     */
    private AtomicReference<Runnable> sofeCloseRunnableRef = new AtomicReference<>();
    /**
     * Delayed work, including soft closes and the connections' heartbeats, runs on the Daemon
     * looper thread.
     */
    private Handler handler = new Handler(Daemon.looper());

    //Observer Debug 信令
    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;
    /**
     * Debug codes follow on from 10004: close is 10005 and reconnect is 10006.
     */
    private static final int CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL = CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA + 1;
    private static final int CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL = CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL +1;

    public SharkPushTunnel(Context context) {
        this.tunnelStatus = TUNNEL_STATUS_DISCONNECT;
        this.context = context.getApplicationContext();
        fetchIPListManager = FetchIPListManager.newInstance(this.context);
        // Registers this tunnel so tunnelSwitchChange runs when the push tunnel switch changes.
        NVGlobalConfig.instance().setSharkPushTunnelSwitchChangeListener(SharkPushTunnel.this);

        //Service 通信
        RxBus.getDefault().toObserverable(Message.class).observeOn(Schedulers.io()).subscribe(new Action1<Message>() {
            @Override
            public void call(Message msg) {
                // Handled on the io scheduler; connect (20000) and send (150) requests need arg1
                // SHARK_CHECK, while reconnect and the debug codes are matched on what alone.
                if (msg.arg1 == SHARK_CHECK && msg.what == NOTIFY_CONNECT) {
                    PushUtils.log("Sharkpush Tunnel", " try connect");
                    checkConnection();
                } else if (msg.arg1 == SHARK_CHECK && msg.what == 150)  {
                    final SharkPushTunnelConnection shark_c = connectionRef.get();
                    if (shark_c != null) {
                        shark_c.notifyConnectionMessage(msg);
                    }
                } else if (msg.what == NOTIFY_RECONNECT) {
                    Log.w(">>>> notify disconnect.");
                    PushUtils.log("Sharkpush Tunnel", " try reconnect");
                    final SharkPushTunnelConnection shark_c = connectionRef.get();
                    if (shark_c != null) {
                        // checkConnection returns early while connectionRef is still set, so the
                        // reconnect goes ahead only once closing has cleared it through postBroke.
                        shark_c.closeConnection();
                    }
                    checkConnection();
                } else if (msg.what == CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA) {
                    //Debug
                    PushUtils.log("Sharkpush Tunnel", " Debug :: CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA");
                    final SharkPushTunnelConnection shark_c = connectionRef.get();
                    if (shark_c != null) {
                        // Reports the current address, or null when there is no connection.
                        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE,shark_c.getAddressIp());
                    } else {
                        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
                    }
                } else if (msg.what == CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL) {
                    PushUtils.log("Sharkpush Tunnel", " Debug :: CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL");
                    final SharkPushTunnelConnection shark_c = connectionRef.get();
                    if (shark_c != null) {
                        shark_c.closeConnection();
                    }
                } else if (msg.what == CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL) {
                    PushUtils.log("Sharkpush Tunnel", " Debug :: CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL");
                    checkConnection();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // In RxJava 1 an error ends this subscription, so later messages are no longer
                // handled.
                throwable.printStackTrace();
            }
        });

        //ChangeSwitch
        RxBus.getDefault().toObserverable(SmartRoutingMsg.class).onBackpressureBuffer().observeOn(Schedulers.computation()).subscribe(new Action1<SmartRoutingMsg>() {
            @Override
            public void call(SmartRoutingMsg smartRoutingMsg) {
                // For what 1, object is cast to a LinkedList of routing beans, and the switch
                // check runs 3 seconds later on the io scheduler.
                if (smartRoutingMsg.what == 1) {
                    final LinkedList<SmartRouting.RountingBean> list = (LinkedList<SmartRouting.RountingBean>) smartRoutingMsg.object;
                    Observable.timer(3, TimeUnit.SECONDS, Schedulers.io()).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // 软切方式切换ip
                            processSoftSwitch(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: current fakeRtt 200 and threshold 50 start a switch whenever the first entry's
     * fakeRtt is below 150. Does nothing on an empty list or with no current connection.
     */
    private void processSoftSwitch(LinkedList<SmartRouting.RountingBean> list) {
        SharkPushTunnelConnection current = connectionRef.get();
        if (!list.isEmpty() && current != null) {
            // Only the first entry is compared against the current connection; the whole list is
            // used just to find the current address's own fakeRtt.
            SmartRouting.RountingBean fastest = list.get(0);
            LinkedList<SocketAddress> addresses = new LinkedList<>();
            for (SmartRouting.RountingBean bean : list) {
                addresses.add(bean.address);
            }
            // indexOf gives -1 when the current address is not among the raced addresses.
            int currentIndex = addresses.indexOf(current.getAddress());
            //竞速信息不含当前IP时,使用当前连接自身的fakeRtt
            int currentFakeRtt = currentIndex != -1 ? list.get(currentIndex).getFakeRtt() : current.getFakeRtt();
            if (fastest.getFakeRtt() < currentFakeRtt - NVGlobalConfig.instance().getRttSPThreshold()) {
                //开始切换
                softSwitchConnection(fastest.address);
            }
        }
    }

    /**
     * Opens a second connection to address with a 5000 ms timeout while the old one keeps serving;
     * only on success is it swapped in and the old one closed, so a failure leaves the current
     * connection untouched, and a null address does nothing.
     */
    public void softSwitchConnection(SocketAddress address) {
        if (address != null) {
            final SharkPushTunnelConnection newConnection = new SharkPushTunnelConnection(SharkPushTunnel.this, address);
            newConnection.connect(5000, new BaseTunnelConnection.ConnectListener<SharkPushTunnelConnection>() {
                @Override
                public void connectSuccess(SharkPushTunnelConnection connection, int elapseTime) {
                    // The old connection is replaced before it is closed, so its later postBroke
                    // no longer matches connectionRef and the new connection stays current.
                    SharkPushTunnelConnection old = connectionRef.getAndSet(connection);
                    if (old != null) {
                        old.closeConnection();
                    }
                    // Starting work posts CONNECT_INNER_SHARK, which postNotifyMessage relays only
                    // because connectionRef already points at this connection.
                    connection.notifyConnectionStartWork();//开始心跳检测
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, connection.getAddressIp());
                }

                @Override
                public void connectFailed(SharkPushTunnelConnection connection, int elapseTime, Object error) {
                }
            });
        }
    }

    /*
    * service 通知尝试连接
    * */
    public void checkConnection () {
        // Skips when the push tunnel switch is closed, when clientStatus is 10000, when it is
        // 10002 and background closing is on, when the NIO tunnel is off, when a connection or
        // race already exists, or when there is no network.
        if (NVGlobalConfig.instance().isCloseSharkPushTunnel()
                || NVGlobal.clientStatus() == 10000
                || (NVGlobal.clientStatus() == 10002 && NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground())
                || !NVGlobalConfig.instance().isUseNioTunnel()
                || connectionRef.get() != null
                || connectRacingTaskRef.get() != null
                || !isNetworkConnected()) {
            return;
        }


        FetchIPListManager.IPServersModel ipServersModel = fetchIPListManager.getTunnelIPList();
        final MyConnectRacingTask connectRacingTask;
        // cacheType 3 selects the batch task, which starts connections from a queue instead of
        // using the base racing start.
        if (ipServersModel.cacheType == 3) {
            connectRacingTask = new NIOBlockConnectingTask(ipServersModel);
        } else {
            connectRacingTask = new MyConnectRacingTask(fetchIPListManager.getTunnelIPList());
        }

        // Only the caller whose task wins this compareAndSet starts racing; a losing task is
        // discarded without being started.
        if (connectRacingTaskRef.compareAndSet(null, connectRacingTask)) {
            connectRacingTask.startConnectRacing(new ConnectRacingTask.RacingConnectListener<SharkPushTunnelConnection>() {
                @Override
                public void connected(SharkPushTunnelConnection connection, int elapseTime) {
                    // Same swap as in the soft switch: the new connection becomes current before
                    // the old one is closed.
                    SharkPushTunnelConnection oldConnection = connectionRef.getAndSet(connection);
                    if (oldConnection != null) {
                        oldConnection.closeConnection();
                    }
                    connection.notifyConnectionStartWork();
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, connection.getAddressIp());
                }

                @Override
                public void complete(int elapseTime) {
                    Log.d("shark push racing connect complete.");
                    // Clearing the reference on complete or failure lets a later checkConnection
                    // start a new race.
                    connectRacingTaskRef.set(null);
                }

                @Override
                public void failed(Object error) {
                    Log.d("shark push racing connect failed:" + error);
                    connectRacingTaskRef.set(null);
                }
            });
        }
    }

    /**
     * Closes the current connection after defaultClientTimeout milliseconds rather than at once;
     * does nothing if a close is already pending or there is no connection.
     */
    private void softCloseConnection() {
        Runnable old = sofeCloseRunnableRef.get();
        if (old != null || connectionRef.get() == null) {
            return;
        }

        Runnable softCloseRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only while this runnable is still the pending one, so a close cancelled by
                // tunnelSwitchChange does nothing even if it already runs.
                if (sofeCloseRunnableRef.compareAndSet(this, null)) {
                    Log.w("start soft close sharkpush connection.");
                    SharkPushTunnelConnection connection = connectionRef.get();
                    if (connection != null) {
                        connection.closeConnection();
                    }
                }
            }
        };

        // If another caller queued its close first, this runnable is dropped unscheduled.
        if (sofeCloseRunnableRef.compareAndSet(null, softCloseRunnable)) {
            scheduleRun(softCloseRunnable, defaultClientTimeout());
        }
    }

    public void scheduleRun(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void unscheduleRun(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    private boolean isNetworkConnected() {
        return NetworkInfoHelper.isNetworkConnected(context);
    }

    /**
     * Clears the reference only if the broken connection is still current, so a replaced
     * connection closing later leaves its successor in place.
     */
    void postBroke(SharkPushTunnelConnection connection) {
        if (connectionRef.compareAndSet(connection, null)) {
            NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
        }
    }

    @Override
    public void tunnelSwitchChange(boolean closeTcpTunnel) {
        // true turns the tunnel off with a delayed close; false cancels any pending close and then
        // tries to connect again.
        if (closeTcpTunnel) {
            softCloseConnection();
        } else {
            //恢复开关.
            Runnable softCloseRunnable = sofeCloseRunnableRef.get();
            if (softCloseRunnable != null && sofeCloseRunnableRef.compareAndSet(softCloseRunnable, null)) {
                unscheduleRun(softCloseRunnable);
            }
            checkConnection();
        }
    }

    public int tunnelStatus () {
        return this.tunnelStatus;
    }

    /**
     * Relays only for the current connection. Example: CONNECT_INNER_SHARK (1) is posted as what
     * 10000 with arg1 13579 and sets tunnelStatus; WRITE_INNER_SHARK (4) becomes what 151 with the
     * payload in obj; any other code is still posted with what left at 0.
     */
    public void postNotifyMessage(SharkPushTunnelConnection sharkPushTunnelConnection, Message msg) {
        if (sharkPushTunnelConnection == connectionRef.get()) {
            Message toRxBus = new Message();
            toRxBus.arg1 = SHARK_CHECK;
            if (msg.what == CONNECT_INNER_SHARK) {
                toRxBus.what = TUNNEL_STATUS_CONNECTED;
                this.tunnelStatus = TUNNEL_STATUS_CONNECTED;
                Log.e("sharkpush","tunnel->tunnel connected.");
            } else if (msg.what == DISCONNECT_INNER_SHARK) {
                toRxBus.what = TUNNEL_STATUS_DISCONNECT;
                this.tunnelStatus = TUNNEL_STATUS_DISCONNECT;
                Log.e("sharkpush","tunnel->tunnel disconnected.");
            } else if (msg.what == WRITE_INNER_SHARK) {
                toRxBus.what = 151;
                toRxBus.obj = msg.obj;
            }
            com.dianping.nvnetwork.util.RxBus.getDefault().post(toRxBus);
        }
    }

    /**
     * Used by softCloseConnection as its delay in milliseconds.
     */
    public int defaultClientTimeout () {
        return NVGlobalConfig.instance().getCipTimeout();
    }

    /**
     * Makes the racing base class create connections bound to this tunnel, each with a 5000 ms
     * connect timeout.
     */
    private class MyConnectRacingTask extends ConnectRacingTask<SharkPushTunnelConnection> {

        public MyConnectRacingTask(FetchIPListManager.IPServersModel ipServersModel) {
            super(ipServersModel);
        }

        @Override
        protected SharkPushTunnelConnection newConnection(SocketAddress socketAddress) {
            return new SharkPushTunnelConnection(SharkPushTunnel.this, socketAddress);
        }

        @Override
        protected int defaultTimeout() {
            return 5 * 1000;
        }
    }

    /**
     * Builds one connection per address up front in a queue, then feeds them to the race in
     * batches from a thread instead of all at once.
     */
    private class NIOBlockConnectingTask extends MyConnectRacingTask {
        private final LinkedBlockingQueue<SharkPushTunnelConnection> pending = new LinkedBlockingQueue<>();
        public NIOBlockConnectingTask(FetchIPListManager.IPServersModel ipServersModel) {
            super(ipServersModel);
            List<SocketAddress> addresses = ipServersModel.ipList;
            for (SocketAddress address : addresses) {
                SharkPushTunnelConnection item = newConnection(address);
                pending.add(item);
            }
        }

        @Override
        public synchronized void startConnectRacing(RacingConnectListener<SharkPushTunnelConnection> listener) {
            if (isStart()) {
                return;
            }

            // The thread starts only when no racing connection threads are counted; either way the
            // task is then marked started.
            if (getRacingConnectionThreads().get() == 0) {
                this.listener = listener;
                startTime = System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass starts queued connections until getRacingConnectionCount
                        // exceeds size or the queue runs out, then waits one second; the loop ends
                        // when the fastest count reaches size or the queue is empty.
                        while (getFastestConnCount() != size && !pending.isEmpty()) {
                            while (getRacingConnectionCount() <= size) {
                                SharkPushTunnelConnection item = pending.poll();
                                if (item == null) {
                                    break;
                                }
                                PushUtils.log("Sharkpush Tunnel", "start connect to : " + item.getAddress());
                                getRacingConnectionThreads().incrementAndGet();
                                // The task itself is the connect listener, so each result comes
                                // back through connectSuccess below.
                                item.connect(defaultTimeout(), NIOBlockConnectingTask.this);
                                addRacingConnection(item);
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
            setStart(true);
        }

        @Override
        public synchronized void connectSuccess(SharkPushTunnelConnection connection, int time) {
            super.connectSuccess(connection, time);
            // Once the fastest count reaches size, the remaining queued connections are dropped,
            // which also ends the feeding thread's loop.
            if (getFastestConnCount() == size) {
                this.pending.clear();
            }
            PushUtils.log("Sharkpush Tunnel", "connect success : " + connection.getAddressIp());
        }
    }
}
