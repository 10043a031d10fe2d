/*
 * Wraps one tunnel socket owned by a SharkPushTunnel: it relays server packets with flag 151 to
 * the tunnel, writes flag-150 payloads it is handed, and once started sends a heartbeat check
 * every 30 seconds. Delayed work runs on the tunnel's handler, and on close it stops the
 * heartbeat, reports the disconnect and then asks the tunnel to drop it.
 */
package com.dianping.sharkpush;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.util.Log;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class SharkPushTunnelConnection extends BaseTunnelConnection {
    /**
     * Heartbeat period in milliseconds, passed both as the schedule delay and to checkNeedPing.
     */
    private static final int DEFAULT_HEARTBEAT_TIME_INTERVAL = 30 * 1000;
    private SharkPushTunnel tunnel;
    /**
     * Set once the heartbeat starts and never reset, so this connection schedules at most one
     * heartbeat.
     */
    private AtomicReference<Runnable> heartbeatRunnableRef = new AtomicReference<>();

    public SharkPushTunnelConnection(SharkPushTunnel tunnel, SocketAddress address) {
        super(address);
        this.tunnel = tunnel;
    }
    /*
    * 处理服务端下发的数据包
    * */
    @Override
    protected void handlerDataPacketProtocol(SecureProtocolData packet) throws Exception {
        super.handlerDataPacketProtocol(packet);

        // Only flag 151 is relayed, with packet.array as the payload; postNotifyMessage ignores it
        // unless this is the current connection.
        if (packet.flag == 151) {
            Message msg = new Message();
            msg.what = SharkPushTunnel.WRITE_INNER_SHARK;
            msg.obj = packet.array;
            tunnel.postNotifyMessage(this,msg);
        } else {
            Log.d("unsupported tunnel type " + packet.flag);
        }
    }

    /*
    * 向服务端发送心跳包
    *
    * */
    @Override
    public void notifyConnectionStartWork() {
        super.notifyConnectionStartWork();
        if (heartbeatRunnableRef.get() == null) {
            Runnable heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reschedules itself before checking, so the cycle repeats every 30 seconds
                    // until connectionClosed removes it; a failed ping or check closes the
                    // connection.
                    tunnel.scheduleRun(this, DEFAULT_HEARTBEAT_TIME_INTERVAL);
                    try {
                        if (checkNeedPing(DEFAULT_HEARTBEAT_TIME_INTERVAL)) {
                            try {
                                ping();
                            } catch (Exception e) {
                                closeConnection();
                            }
                        }
                    } catch (IOException e) {
                        closeConnection();
                    }
                }
            };

            // Only the caller that wins this compareAndSet reports connected and schedules the
            // first heartbeat.
            if (heartbeatRunnableRef.compareAndSet(null, heartbeatRunnable)) {
                Message msg = new Message();
                msg.what = SharkPushTunnel.CONNECT_INNER_SHARK;
                tunnel.postNotifyMessage(this,msg);
                tunnel.scheduleRun(heartbeatRunnable, DEFAULT_HEARTBEAT_TIME_INTERVAL);
            }
        }
    }

    @Override
    protected void connectionClosed() {
        super.connectionClosed();
        Runnable heartbeatRunnable = heartbeatRunnableRef.get();
        if (heartbeatRunnable != null) {
            tunnel.unscheduleRun(heartbeatRunnable);
        }
        // push 断开广播
        Message msg = new Message();
        msg.what = SharkPushTunnel.DISCONNECT_INNER_SHARK;
        // The disconnect is posted before postBroke, while this connection is still current;
        // afterwards postNotifyMessage would drop it.
        tunnel.postNotifyMessage(this, msg);
        tunnel.postBroke(this);
    }

    @Override
    protected void scheduleRun(Runnable runnable, long delay) {
        tunnel.scheduleRun(runnable, delay);
    }

    @Override
    protected void unscheduleRun(Runnable runnable) {
        tunnel.unscheduleRun(runnable);
    }

    //向tcp服务器发送消息
    public void notifyConnectionMessage(Message msg) {
        // Only what 150 is sent; obj must be a byte array, otherwise the cast fails, the error is
        // printed and nothing is written.
        if (msg != null && msg.what == 150) {
            boolean can = false;
            SecureProtocolData packet = new SecureProtocolData();
            try {
                byte[] rawByte = (byte[]) msg.obj;
                packet.flag = 150;
                // Whether the packet is encrypted follows isPassEncrypt on this connection.
                packet.isSecure = isPassEncrypt();
                packet.source = rawByte;
                can = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (can) {
                try {
                    // A failed write closes the connection, which in turn reports the disconnect
                    // to the tunnel.
                    write(packet);
                } catch (IOException e) {
                    closeConnection();
                    e.printStackTrace();
                }
            }
        }
    }
}
