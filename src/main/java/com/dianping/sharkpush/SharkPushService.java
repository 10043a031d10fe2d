/*
 * Keeps a push session open over a shared tunnel. It logs in with a push token, registers push
 * commands with the server and hands incoming pushes to the callbacks of SharkPushRequest objects.
 * Frames go out to the tunnel layer as event-bus messages with what 150, and incoming frames come
 * back as what 151 and are dispatched by readBytes. Timers for heartbeats, login and command
 * timeouts and connection checks run on one daemon-thread handler. Bus events are observed on an
 * io scheduler, so tunnelStatus, the command status map and the session lists are shared across
 * threads. A command requested before login waits and is sent in one batch after the next
 * successful token reply. A degrade packet blocks most outgoing traffic until its deadline passes.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.util.Daemon;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.RxBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SharkPushService {

    private static final String TAG = "sharkpush";
    private static final String VERSION = "6.0";

    /**
     * Values of Message.what read from the bus when arg1 equals CHECK_CODE. The debug query is
     * answered only when arg1 differs. The foreground, background and noneground values double as
     * the states kept in clientGround and serviceGround.
     */
    private static final int CODE_TUNNEL_BROKE = -10000;
    private static final int CODE_TUNNEL_READY = 10000;
    private static final int CODE_TUNNEL_FOREGROUND = 10001;
    private static final int CODE_TUNNEL_BACKGROUND = 10002;
    private static final int CODE_TUNNEL_NONEGROUND = 10003;
    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;

    /**
     * Message.what codes for the private daemon handler. CODE_HANDLER_CHECK_CONNECT is public, and
     * that handler is passed to NetworkChangeReceiver in the constructor.
     */
    private static final int CODE_HANDLER_PUSH_TIMEOUT = 1000;
    private static final int CODE_HANDLER_LOGIN_TIMEOUT = 1002;
    private static final int CODE_HANDLER_HEARTBEAT = 1003;
    public static final int CODE_HANDLER_CHECK_CONNECT = 1004;
    private static final int CODE_HANDLER_FORCE_HEARTBEAT = 1005;


    /**
     * Packet types found in byte 1 of incoming frames and dispatched by readBytes.
     */
    private static final int CODE_MESSAGE_REGISTER_CMD = 4;
    private static final int CODE_MESSAGE_PUSH = 5;
    private static final int CODE_MESSAGE_HEARTBEAT = 8;
    private static final int CODE_MESSAGE_BROADCAST = 20;
    private static final int CODE_MESSAGE_GROUP_PUSH = 21;


    private static final int CODE_MESSAGE_DEGRADE = 15;

    private static final int CODE_MESSAGE_SERVER_SNIFFING = 9;
    private static final int CODE_MESSAGE_PUSH_TOKEN = 2;
    private static final int CODE_MESSAGE_ACTIVITY_STATUS = 14;
    /**
     * Message.what posted on the bus by checkConnection.
     */
    private static final int CODE_CHECK_CONNECTION = 20000;

    /**
     * Error codes passed to SharkPushRequest callbacks through onError.
     */
    private static final int ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT = -1001;
    private static final int ERROR_CODE_PUSH_TIMEOUT = -1002;
    private static final int ERROR_CODE_SERVER_ERROR = -1003;
    private static final int ERROR_CODE_UNKNOW_ERROR = -1004;
    /**
     * Marker in arg1 that separates tunnel traffic from other bus messages. writeBytes and
     * checkConnection set it on everything they post.
     */
    private static final int CHECK_CODE = 13579;


    /**
     * Volatile so the double-checked locking in instance() publishes a fully constructed object.
     */
    private static volatile SharkPushService instance = null;
    private NetworkInfoHelper networkInfoHelper;

    /**
     * clientGround is the app state last reported on the bus. serviceGround is the state last sent
     * to the server, so a difference between them means the server must be told again.
     */
    private static int clientGround = CODE_TUNNEL_NONEGROUND;
    private static int serviceGround = CODE_TUNNEL_NONEGROUND;

    /**
     * Both values are in milliseconds. timeout bounds login and command replies and is replaced
     * from the "o" field of a login reply; time_heart_beat is replaced from "h".
     */
    private int timeout = 30000;
    private int time_heart_beat = 150000;

    private onStatusChangeListener statusListener;
    /**
     * Command requests waiting for a server reply, keyed by request id. Whichever comes first, the
     * reply or the timeout Runnable, removes the entry, and the other then finds nothing.
     */
    private ConcurrentHashMap<Integer, RegisterCommandRequest> runningRequests = new ConcurrentHashMap<>();

    /**
     * Login state. 0 means not logged in, 1 means a login was sent and awaits its reply, 2 means
     * logged in, and 3 is set by -3 replies and by degrade. Heartbeat ticks log in again from
     * state 3.
     */
    private AtomicInteger tunnelStatus = new AtomicInteger(0);

    private long registerPushTokenStartTime;

    private String userid = "";
    private String oldID = "";
    /**
     * Batch id taken from the most recent broadcast packet and echoed in command registrations and
     * heartbeats.
     */
    private int mLastBatchId = 0;
    /**
     * Last optype given to updateUserId. With 1 or 2 the login sends the current userid; any other
     * value sends oldID. Any nonzero value is also sent as "y".
     */
    private int userOptype;

    /**
     * Ids of the last 50 delivered pushes, used to drop duplicates.
     */
    private final ArrayBlockingQueue<Long> pushMessageIds = new ArrayBlockingQueue<Long>(50);

    /**
     * Local listeners per command. One listener normally exists per command, because registerPush
     * refuses a second while the list is non-empty.
     */
    private ConcurrentHashMap<String, List<SharkPushRequest>> registerCommandSessions = new ConcurrentHashMap<>();
    /**
     * Server-side registration state per command. It can outlive its listeners while an unregister
     * is pending.
     */
    private ConcurrentHashMap<String, PushCommandStatus> pushCommandStatus = new ConcurrentHashMap<>();

    /**
     * Epoch milliseconds until which isDegrade reports true. A value of 0 means no degrade
     * deadline.
     */
    private long degradeTime = 0;


    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every timer message and every command timeout Runnable runs on this Daemon looper thread.
     */
    private final Handler handler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tick always reschedules itself but only sends while the status is 2 or 3. In
            // state 3, heartbeat() tries a fresh login first.
            if (msg.what == CODE_HANDLER_HEARTBEAT) {
                if (tunnelStatus() == 2 || tunnelStatus() == 3)
                    heartbeat();
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            } else if (msg.what == CODE_HANDLER_PUSH_TIMEOUT) {
                PushUtils.log(TAG, "push timeout.");
                // msg.obj is the request that registerPush scheduled. Only requests with a
                // positive timeout ever get this message.
                final SharkPushRequest req = (SharkPushRequest) msg.obj;
                if (req.callbackOnMainThread()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            req.callback().onError(req.cmd(), ERROR_CODE_PUSH_TIMEOUT, "push timeout.");
                        }
                    });
                } else {
                    req.callback().onError(req.cmd(), ERROR_CODE_PUSH_TIMEOUT, "push timeout.");
                }
                // Removes the request, and may unregister the command on the server if this was
                // its last listener.
                unRegisterPush(req);
            } else if (msg.what == CODE_HANDLER_LOGIN_TIMEOUT) {
                // Dropping out of state 1 first is required, because registerPushToken returns
                // early while a login is in flight.
                setTunnelStatus(0);
                PushUtils.log(TAG, "register pushtoken timeout.");
                PushUtils.logcat(TAG + "/login", -200, (int) (System.currentTimeMillis() - registerPushTokenStartTime));
                if (isTunnelReady && !isDegrade())
                    registerPushToken();
            } else if (msg.what == CODE_HANDLER_CHECK_CONNECT) {

                // && binds tighter than ||. Checks continue in the foreground always, and in the
                // background only when config leaves the tunnel open there.
                if (!isTunnelReady && (CODE_TUNNEL_FOREGROUND == clientGround || CODE_TUNNEL_BACKGROUND == clientGround && !NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground())) {
                    checkConnection();
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    // Each retry delay is the sum of the last two delays, capped at 30 seconds.
                    // Starting from (0,1), the delays run 1, 2, 3, 5, 8, 13, 21 and then 30 s,
                    // since 34 is capped. After that the message carries (30,30) and the delay
                    // stays at 30.
                    int timeDelay = arg1 + arg2;
                    if (timeDelay > 30) {
                        timeDelay = 30;
                    }
                    Log.d(TAG, "check connect and retry after " + timeDelay + "s.");
                    handler.sendMessageDelayed(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, arg2, timeDelay), timeDelay * 1000);
                } else {
                    // Once the tunnel is up or the app is no longer eligible, pending checks are
                    // dropped and the loop ends.
                    handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                }
            } else if (msg.what == CODE_HANDLER_FORCE_HEARTBEAT) {
                // Scheduled by onReceiveDegrade after the degrade window. It sends regardless of
                // status, then restarts the periodic loop that degrade had cancelled.
                heartbeat();
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            }
        }
    };

    private SharedPreferences sharedPreferences;
    private String spushtoken;
    private String unionid;
    /**
     * This field tracks the underlying tunnel connection. The public isTunnelReady() method
     * reports login state 2 instead.
     */
    private boolean isTunnelReady;

    /**
     * Runs once through instance(). It loads the stored token, logs in at once if the tunnel is
     * already up, and otherwise starts the check loop at (0,1). It then subscribes to the bus,
     * registers a connectivity receiver and starts the heartbeat timer.
     */
    private SharkPushService() {
        sharedPreferences = NVGlobal.context().getSharedPreferences("shark_push", Context.MODE_PRIVATE);
        spushtoken = sharedPreferences.getString("spushtoken", "");

        unionid = NVGlobal.unionid();
        isTunnelReady = SharkPush.tunnelStatus() == CODE_TUNNEL_READY;
        if (isTunnelReady) {
            registerPushToken();
            PushUtils.logcat(TAG + "/tunnelalready", 200, 0);
        } else
            handler.sendMessage(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, 0, 1));// 应该连接长连接

        // onBackpressureBuffer queues bus events while the io consumer is busy, so incoming frames
        // are not lost under bursts.
        RxBus.getDefault().toObserverable(Message.class).onBackpressureBuffer().observeOn(Schedulers.io()).subscribe(new Action1<Message>() {
            @Override
            public void call(Message message) {
                int code = message.what;
                if (message.arg1 == CHECK_CODE) {
                    if (code == CODE_TUNNEL_READY) {
                        if (isTunnelReady) {
                            PushUtils.logcat(TAG + "/tunnelalready", 201, 0);
                        }
                        PushUtils.log(TAG, "tunnel ready");
                        isTunnelReady = true;
                        registerPushToken();// 连上链接，注册token
                        handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                    } else if (code == CODE_TUNNEL_BROKE) {
                        // Only the first broke event after a ready event resets state and restarts
                        // checking. Repeated broke events just clear the status again.
                        if (isTunnelReady) {
                            PushUtils.log(TAG, "tunnel broke.");
                            isTunnelReady = false;
                            // Puts every command back into a waiting state so that the next
                            // successful login sends them again.
                            resetCommandStatus();// 重置全部命令的状态
                            handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                            handler.sendMessage(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, 0, 1));// 应该连接长连接
                        }
                        serviceGround = CODE_TUNNEL_NONEGROUND;
                        setTunnelStatus(0);
                    } else if (code == 151) {
                        // Parse errors are caught here so the subscription keeps receiving later
                        // events.
                        byte[] data = (byte[]) message.obj;
                        try {
                            readBytes(data);
                        } catch (Exception e) {
                            PushUtils.log(TAG, "read bytes error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else if (code == CODE_TUNNEL_BACKGROUND) {//进入后台
                        // The report is sent only on an actual change and only while logged in.
                        // Otherwise the next login carries the state in "f" and updates
                        // serviceGround.
                        if (clientGround != CODE_TUNNEL_BACKGROUND) {
                            clientGround = CODE_TUNNEL_BACKGROUND;
                            if (tunnelStatus() == 2)
                                sendActivityStatus();
                        }
                    } else if (code == CODE_TUNNEL_FOREGROUND) {//进入前台
                        if (clientGround != CODE_TUNNEL_FOREGROUND) {
                            clientGround = CODE_TUNNEL_FOREGROUND;
                            if (tunnelStatus() == 2)
                                sendActivityStatus();
                        }
                    }
                } else {
                    // Messages without the marker are either the debug query, answered with the
                    // current login status, or ignored.
                    if (code == CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA) {
                        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
                    } else {
                        PushUtils.log(TAG, "unknown type.");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });

        // A failed receiver registration is only printed, so construction still finishes and the
        // heartbeat timer starts.
        try {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            NetworkChangeReceiver networkReceive = new NetworkChangeReceiver(handler);
            NVGlobal.context().registerReceiver(networkReceive, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loop starts before any login. Ticks skip sending until the status reaches 2 or 3.
        handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);

    }

    /**
     * Holds a single listener, which setTunnelStatus notifies on each status change, on whichever
     * thread made the change.
     */
    void registerStatusListener(onStatusChangeListener listener) {
        statusListener = listener;
    }

    public static SharkPushService instance() {
        if (instance == null) {
            synchronized (SharkPushService.class) {
                if (instance == null) {
                    instance = new SharkPushService();
                }
            }
        }
        return instance;
    }

    /**
     * Sends packet type 13. "c" is 1 in the foreground and 0 otherwise, including the noneground
     * state. serviceGround is updated only after the write is posted.
     */
    private void sendActivityStatus() {
        if (!isDegrade()) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("i", PushUtils.generateRequestId());

                int activity = 0;

                if (clientGround == CODE_TUNNEL_FOREGROUND)
                    activity = 1;
                else if (clientGround == CODE_TUNNEL_BACKGROUND)
                    activity = 0;

                jsonObj.put("c", activity);
                jsonObj.put("f", 1);
                jsonObj.put("u", unionid);
                writeBytes((byte) 13, jsonObj.toString().getBytes());

                serviceGround = clientGround;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports login state, not the tunnel connection held in the field of the same name.
     */
    public boolean isTunnelReady() {
        return tunnelStatus() == 2;
    }

    private int tunnelStatus() {
        return tunnelStatus.get();
    }

    /**
     * The listener is notified only when the value actually changes. Setting 2 while already at 2
     * stays silent.
     */
    private void setTunnelStatus(int newStatus) {
        if (tunnelStatus.get() != newStatus) {
            tunnelStatus.set(newStatus);
            if (statusListener != null)
                statusListener.onStatusChange(newStatus);
        }
    }

    /**
     * Handles each command that still has a non-null listener. A global command is treated as
     * registered without a round trip, any pending-unregister state collapses to WAIT_UNREGISTER,
     * and everything else becomes WAIT_REGISTER. The break means only the first non-null listener
     * decides. Commands without sessions keep their state.
     */
    private void resetCommandStatus() {
        for (PushCommandStatus status : pushCommandStatus.values()) {
            List<SharkPushRequest> requests = registerCommandSessions.get(status.cmd);
            if (requests != null) {
                for (SharkPushRequest req : requests) {
                    if (req != null) {
                        if (req.globalCmd()) {
                            status.status = Status.REGISTER_SUCCESS;
                        } else if (status.isWaitUnRegister()) {
                            status.status = Status.WAIT_UNREGISTER;
                        } else {
                            status.status = Status.WAIT_REGISTER;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Synchronized so two threads cannot both pass the state-1 guard and send duplicate logins. It
     * skips while degraded, when unionid is empty, or while a login is already in flight.
     */
    private synchronized void registerPushToken() {
        if (!isDegrade()) {

            if (TextUtils.isEmpty(unionid)) {
                PushUtils.log(TAG, "registerPushToken  unionid is empty!!");
                return;
            }

            if (tunnelStatus() == 1) {
                return;
            }
            resetCommandStatus();
            registerPushTokenStartTime = System.currentTimeMillis();
            PushUtils.log(TAG, "start registerPushToken.");
            if (networkInfoHelper == null)
                networkInfoHelper = new NetworkInfoHelper(NVGlobal.context());
            JSONObject object = new JSONObject();
            try {
                object.putOpt("i", PushUtils.generateRequestId());
                object.putOpt("v", VERSION);
                // The stored token is left out when empty, so the server gets no "t" field.
                if (!TextUtils.isEmpty(spushtoken))
                    object.putOpt("t", spushtoken);

                int activity = 0;
                // serviceGround is updated here because "f" reports the current state to the
                // server.
                serviceGround = clientGround;
                if (serviceGround == CODE_TUNNEL_FOREGROUND)
                    activity = 1;
                else if (serviceGround == CODE_TUNNEL_BACKGROUND)
                    activity = 0;
                object.putOpt("f", activity);
                object.putOpt("p", NVGlobal.appId());
                object.putOpt("u", unionid);
                object.putOpt("n", networkInfoHelper.getNetworkType());
                object.putOpt("o", 1);
                object.putOpt("a", NVGlobal.appVersion());
                // After a logout (optype 3), "r" carries the previous id saved in oldID, since
                // userid was cleared.
                if (userOptype == 1 || userOptype == 2)
                    object.putOpt("r", userid);
                else
                    object.putOpt("r", oldID);
                if (userOptype != 0)
                    object.put("y", userOptype);
                PushUtils.log("sp_token", object.toString());
                // Packet type 1. The old login timer is removed before a new one is posted, so
                // only one timeout is pending at a time.
                writeBytes((byte) 1, object.toString().getBytes());

                setTunnelStatus(1);
                NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
                handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
                handler.sendEmptyMessageDelayed(CODE_HANDLER_LOGIN_TIMEOUT, timeout);// 设置注册pushtoken的超时机制
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Action 1 registers and 0 unregisters. cmd may be several commands joined by "|". The request
     * is stored before the packet type 3 is sent and is posted as its own timeout, and
     * onReceiveRegisterCmd handles the reply.
     */
    private void registerPushCmd(String cmd, int action) {
        if (!isDegrade()) {
            PushUtils.log(TAG, "registerPushCmd  cmd:" + cmd + "  action:" + action);

            RegisterCommandRequest commandRequest = new RegisterCommandRequest(cmd, PushUtils.generateRequestId(), action);
            runningRequests.put(commandRequest.id, commandRequest);
            JSONObject object = new JSONObject();
            try {
                object.put("i", commandRequest.id);
                object.put("a", action);
                object.put("c", cmd);
                object.put("b", mLastBatchId);
                writeBytes((byte) 3, object.toString().getBytes());
                handler.postDelayed(commandRequest, timeout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packet type 6. Status 0 means delivered, -1 no local listener, -2 token hash mismatch, -4
     * duplicate and -7 user mismatch.
     */
    private void pushFeedback(long pushMsgId, String cmd, int status) {
        if (!isDegrade()) {
            PushUtils.log(TAG, "pushFeedback cmd: " + cmd + "  pushMsgId: " + pushMsgId);
            JSONObject object = new JSONObject();
            try {
                object.put("p", pushMsgId);
                object.put("c", cmd);
                object.put("s", status);
                writeBytes((byte) 6, object.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packet type 22 carries 9 bytes per entry: an 8-byte id from long2bytes and one status byte.
     * For example, 3 entries make a 27-byte body. An empty array sends an empty body.
     */
    private void pushFeedbackGroup(LongSparseArray<Integer> feedback) {
        int length = feedback.size();
        byte[] groupAckBytes = new byte[length * 9];
        int start = 0;
        for (int i = 0; i < length; i++) {
            long msgId = feedback.keyAt(i);
            System.arraycopy(PushUtils.long2bytes(msgId), 0, groupAckBytes, start, 8);
            start += 8;
            // Negative statuses such as -4 fit in a signed byte when cast.
            int status = feedback.get(msgId);
            byte[] statusBytes = new byte[]{(byte) status};
            System.arraycopy(statusBytes, 0, groupAckBytes, start, 1);
            start += 1;

        }
        writeBytes((byte) 22, groupAckBytes);
        PushUtils.log(TAG, "send group ack");
    }

    /**
     * Packet type 7. In state 3 a login is attempted first, and the heartbeat is still sent right
     * after it.
     */
    private void heartbeat() {
        if (!isDegrade()) {
            if (tunnelStatus.get() == 3)
                registerPushToken();
            PushUtils.log(TAG, "heartbeat  cmd with union id :: " + unionid);
            JSONObject object = new JSONObject();
            try {
                object.put("i", PushUtils.generateRequestId());
                object.put("u", unionid);
                object.put("p", NVGlobal.appId());
                object.put("o", 1);
                object.put("a", NVGlobal.appVersion());
                object.put("b", mLastBatchId);
                object.put("r", userid);
                writeBytes((byte) 7, object.toString().getBytes());
                PushUtils.log(TAG, "send heartbeat: " + object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packet type 10 echoes back the id from the server's probe.
     */
    private void replyServerSniffing(int id) {
        if (!isDegrade()) {
            PushUtils.log(TAG, "replyServerSniffing  id" + id);
            JSONObject object = new JSONObject();
            try {
                object.put("i", id);
                writeBytes((byte) 10, object.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Frame layout is [version 6][type][payload]. For example, a 10-byte payload becomes a 12-byte
     * frame. A null payload sends just the 2 header bytes.
     */
    private void writeBytes(byte pushCmd, byte[] data) {
        byte version = 6;
        int len = 2;
        if (data != null) {
            len += data.length;
        }
        byte[] datas = new byte[len];
        datas[0] = version;
        datas[1] = pushCmd;
        if (data != null) {
            System.arraycopy(data, 0, datas, 2, data.length);
        }
        Message msg = new Message();
        msg.what = 150;
        msg.obj = datas;
        msg.arg1 = CHECK_CODE;
        RxBus.getDefault().post(msg);
    }

    /**
     * Frames shorter than 2 bytes are dropped, and byte 0 is not checked. Any exception from a
     * handler, such as an out-of-range copy from a short frame, is caught and printed here.
     */
    private void readBytes(byte[] data) {
        if (data == null || data.length < 2) return;
        try {
            byte packageType = data[1];
            switch (packageType) {
                case CODE_MESSAGE_PUSH_TOKEN:
                    onReceivePushToken(data);
                    break;
                case CODE_MESSAGE_REGISTER_CMD:
                    onReceiveRegisterCmd(data);
                    break;
                case CODE_MESSAGE_PUSH:
                    onReceivePush(data);
                    break;
                case CODE_MESSAGE_HEARTBEAT:
                    onReceiveHeartBeat(data);
                    break;
                case CODE_MESSAGE_BROADCAST:
                    onReceiveBroadcast(data);
                    break;
                case CODE_MESSAGE_GROUP_PUSH:
                    onReceiveGroupPush(data);
                    break;
                case CODE_MESSAGE_SERVER_SNIFFING:
                    onReceiveServerSniffing(data);
                    break;
                case CODE_MESSAGE_ACTIVITY_STATUS:
                    onReceiveActivityStatus(data);
                    break;
                case CODE_MESSAGE_DEGRADE:
                    onReceiveDegrade(data);
                    break;
                default:
                    PushUtils.log(TAG, "unknown cmd:" + packageType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The login timer is cancelled first so it cannot reset the status after a reply has arrived.
     * A missing "s" defaults to 1 and is treated as a failure.
     */
    private void onReceivePushToken(byte[] data) {
        handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
        String jsonStr = new String(data, 2, data.length - 2);

        int responseTime = (int) (System.currentTimeMillis() - registerPushTokenStartTime);

        try {
            JSONObject object = new JSONObject(jsonStr);
            int statusCode = object.optInt("s", 1);
            if (statusCode == 0) {
                spushtoken = object.optString("t");
                PushUtils.log(TAG, "register pushtoken success:" + spushtoken);

                // The token is persisted so the constructor can send it as "t" after the process
                // restarts.
                sharedPreferences.edit().putString("spushtoken", spushtoken).apply();

                // "h" and "o" are seconds. The defaults of 30 give 30000 ms, and an "o" of 0 or
                // less becomes 5 s, that is 5000 ms.
                int time_heart_beat_temp = object.optInt("h", 30);// default 30 second
                time_heart_beat = time_heart_beat_temp * 1000;

                object.optLong("e");
                int timeout_temp = object.optInt("o", 30);
                if (timeout_temp <= 0) {
                    timeout_temp = 5;
                }
                timeout = timeout_temp * 1000;

                // Status 2 is set before the flush, so registerPush calls from other threads now
                // send directly instead of waiting.
                setTunnelStatus(2);

                Collection<PushCommandStatus> statuses = pushCommandStatus.values();
                StringBuilder sb = new StringBuilder();
                StringBuilder sb1 = new StringBuilder();
                boolean firstTime = true;
                boolean firstTime1 = true;
                // Waiting commands are batched into one request per action. For example, A in
                // WAIT_REGISTER, B in REGISTER_FAILED and C in WAIT_UNREGISTER send "A|B" with
                // action 1 and "C" with action 0. The in-progress marks stop registerPush from
                // resending them.
                for (PushCommandStatus status : statuses) {
                    if (status.status == Status.WAIT_REGISTER || status.status == Status.REGISTER_FAILED) {
                        status.status = Status.REGISTERING;
                        if (firstTime) {
                            firstTime = false;
                        } else {
                            sb.append("|");
                        }
                        sb.append(status.cmd);
                    }
                    if (status.status == Status.WAIT_UNREGISTER || status.status == Status.UNREGISTER_FAILED) {
                        status.status = Status.UNREGISTERING;
                        if (firstTime1) {
                            firstTime1 = false;
                        } else {
                            sb1.append("|");
                        }
                        sb1.append(status.cmd);
                    }
                }

                String cmdList = sb.toString();
                if (!TextUtils.isEmpty(cmdList))
                    registerPushCmd(cmdList, 1);
                String cmdList1 = sb1.toString();
                if (!TextUtils.isEmpty(cmdList1))
                    registerPushCmd(cmdList1, 0);

                PushUtils.logcat(TAG + "/login", 200, responseTime);
                // registerPushToken already copied clientGround into serviceGround, so this fires
                // only if the app changed state while the login was in flight.
                if (clientGround != serviceGround) {
                    sendActivityStatus();
                }
                // The old tick is removed before the new one is posted, so the new interval takes
                // effect without running two loops.
                handler.removeMessages(CODE_HANDLER_HEARTBEAT);
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);// 开启心跳
            } else {
                // A -3 reply sets status 3, so the next heartbeat tick retries the login. Any
                // other error sets 0. The heartbeat is rescheduled either way.
                if (statusCode == -3) {
                    setTunnelStatus(3);
                } else
                    setTunnelStatus(0);
                String errorMsg = object.optString("e");
                PushUtils.log(TAG, "register pushtoken error:" + errorMsg);
                // Errors are logged as statusCode minus 100, so -3 is logged as -103.
                PushUtils.logcat(TAG + "/login", statusCode - 100, "error:" + errorMsg, responseTime);
                handler.removeMessages(CODE_HANDLER_HEARTBEAT);
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);// 开启心跳
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PushUtils.logcat(TAG + "/login", -100, "error:" + getStackTrace(e), responseTime);
        }
        // Posted even after a parse error, so debug views always see the current status.
        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
    }

    /**
     * Replies are matched by id. Late replies whose request already timed out find nothing and are
     * ignored. "c" maps each command to its result, and a missing entry reads as -9, which counts
     * as failure.
     */
    private void onReceiveRegisterCmd(byte[] data) {
        String jsonStr = new String(data, 2, data.length - 2);
        try {
            JSONObject object = new JSONObject(jsonStr);
            int id = object.optInt("i");

            JSONObject cmdstatus = new JSONObject(object.optString("c", "{}"));
            RegisterCommandRequest commandRequest = runningRequests.remove(id);
            if (commandRequest != null) {
                int responseTime = (int) (System.currentTimeMillis() - commandRequest.startTime);
                handler.removeCallbacks(commandRequest);
                int statusCode = object.optInt("s", 1);
                // The reply is logged with code 200 on success and otherwise as the status minus
                // 100.
                PushUtils.logcat(TAG + "/register", statusCode == 0 ? 200 : statusCode - 100, statusCode == 0 ? "command:" + commandRequest.cmd + " action:" + commandRequest.action : "command:" + commandRequest.cmd + " action:" + commandRequest.action + " error:" + object.optString("e"), responseTime);
                String[] cmdList = commandRequest.cmd.split("\\|");
                if (commandRequest.action == 1) {
                    PushUtils.log(TAG, "register command:" + commandRequest.cmd + "  statuscode:" + statusCode);
                    for (String cmd : cmdList) {
                        PushCommandStatus status = pushCommandStatus.get(cmd);
                        // Commands that switched to an unregister state while this register was in
                        // flight are skipped.
                        if (status != null && !status.isWaitUnRegister()) {
                            if (statusCode == 0) {
                                // A successful command reply also confirms that the login is still
                                // valid.
                                setTunnelStatus(2);
                                int s = cmdstatus.optInt(cmd, -9);
                                if (s == 0) {
                                    status.status = Status.REGISTER_SUCCESS;
                                } else {
                                    status.status = Status.REGISTER_FAILED;
                                    registerPushCommandFailed(cmd, ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT, "register push failed: code:" + s);
                                }
                            } else if (statusCode == -1) {
                                // -1 and -2 trigger a fresh login. That login resets the commands
                                // to WAIT_REGISTER, so they go out again after its reply.
                                status.status = Status.REGISTER_FAILED;
                                registerPushToken();
                            } else if (statusCode == -2) {
                                status.status = Status.REGISTER_FAILED;
                                registerPushToken();
                            } else if (statusCode == -3) {
                                // -3 sets status 3 and reports the failure to the listeners, who
                                // may then be dropped by registerPushCommandFailed.
                                status.status = Status.REGISTER_FAILED;
                                setTunnelStatus(3);
                                registerPushCommandFailed(cmd, ERROR_CODE_SERVER_ERROR, "Server connection unknown error, retrying");
                            } else if (statusCode == -5) {
                                status.status = Status.REGISTER_FAILED;
                                registerPushCommandFailed(cmd, ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT, "register push failed:" + object.optString("e"));
                            } else {
                                status.status = Status.REGISTER_FAILED;
                                registerPushCommandFailed(cmd, ERROR_CODE_UNKNOW_ERROR, "Unknown error, retrying");
                            }
                        }
                    }
                } else {
                    PushUtils.log(TAG, "unregister command success:" + commandRequest.cmd);
                    for (String cmd : cmdList) {
                        PushCommandStatus status = pushCommandStatus.get(cmd);
                        // Only commands still pending unregistration are updated, so one that was
                        // registered again meanwhile is left alone.
                        if (status != null && status.isWaitUnRegister()) {
                            if (statusCode == 0) {
                                setTunnelStatus(2);
                                int s = cmdstatus.optInt(cmd, -9);
                                if (s == 0) {
                                    // A confirmed unregistration removes the entry entirely. A
                                    // failure stays as UNREGISTER_FAILED and is sent again after
                                    // the next login.
                                    pushCommandStatus.remove(cmd);
                                } else
                                    status.status = Status.UNREGISTER_FAILED;
                            } else if (statusCode == -1) {
                                status.status = Status.UNREGISTER_FAILED;
                                registerPushToken();
                            } else if (statusCode == -2) {
                                status.status = Status.UNREGISTER_FAILED;
                                registerPushToken();
                            } else if (statusCode == -3) {
                                status.status = Status.UNREGISTER_FAILED;
                                setTunnelStatus(3);
                            } else {
                                status.status = Status.UNREGISTER_FAILED;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PushUtils.logcat(TAG + "/register", -100, getStackTrace(e), 0);
        }
    }

    /**
     * Frame layout: token hash at bytes 2-3, message id at 4-11, command length at 12, then the
     * command, 16 unread bytes, a 2-byte content length, the content and an optional userid
     * trailer. For a command "ab", the skipped bytes are 15-30, the length is at 31-32 and the
     * content starts at 33.
     */
    private void onReceivePush(byte[] data) {

        int start = 2;
        byte[] pushTokenHashBytes = new byte[2];
        System.arraycopy(data, start, pushTokenHashBytes, 0, 2);
        int pushTokenHash = PushUtils.bytes2char(pushTokenHashBytes);
        start += 2;

        byte[] msgIdBytes = new byte[8];
        System.arraycopy(data, start, msgIdBytes, 0, 8);
        long msgId = PushUtils.bytes2long(msgIdBytes);
        start += 8;

        byte cmdLength = data[start];
        start += 1;
        byte[] cmdBytes = new byte[cmdLength];
        System.arraycopy(data, start, cmdBytes, 0, cmdLength);
        String cmd = new String(cmdBytes);
        start += cmdLength;

        int status = 0;
        // The token check comes first. A mismatch starts a fresh login and nothing is delivered.
        if (pushTokenHash != PushUtils.hash16(spushtoken)) {
            status = -2;
            registerPushToken();
        } else if (pushMessageIds.contains(msgId)) {
            status = -4;
        } else {

            List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
            if (requests != null && requests.size() > 0) {

                start += 16;

                byte[] contentLengthBytes = new byte[2];
                System.arraycopy(data, start, contentLengthBytes, 0, 2);
                char contentLength = PushUtils.bytes2char(contentLengthBytes);
                start += 2;
                final byte[] content = new byte[contentLength];
                System.arraycopy(data, start, content, 0, contentLength);
                start += contentLength;

                try {
                    // The trailer is a 1-byte length followed by the userid. A length of 0 targets
                    // any user, and a different user gives status -7. Errors while reading the
                    // trailer are caught and leave the status at 0.
                    if (data.length > start) {
                        byte useridSize = data[start];
                        if (useridSize != 0) {
                            byte[] uidString = new byte[useridSize];
                            System.arraycopy(data, start + 1, uidString, 0, useridSize);

                            if (!new String(uidString).equals(userid)) {
                                status = -7;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (status == 0) {
                    List<SharkPushRequest> temp = new ArrayList<>();
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                    // Every listener of the command gets the content. Listeners with a positive
                    // timeout are one-shot and are unregistered after delivery.
                    for (final SharkPushRequest req : requests) {
                        if (req.callbackOnMainThread()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    req.callback().onReceive(req.cmd(), content);
                                }
                            });
                        } else {
                            req.callback().onReceive(req.cmd(), content);
                        }
                        if (req.timeout() > 0)// 因为此接口只回调一次 需要匹配的数据移除
                            temp.add(req);
                    }
                    for (SharkPushRequest req : temp)
                        unRegisterPush(req);
                    // The id is recorded only after a successful delivery, so pushes rejected with
                    // -1, -2 or -7 are not treated as duplicates later.
                    addMessgeIdToQueue(msgId);
                }
            } else {
                status = -1;
            }
        }

        PushUtils.log(TAG, "receive push message:" + msgId + "  " + cmd + " status:" + status + " time:" + System.currentTimeMillis()+" msg:"+new String(data));
        // Feedback is sent for every push, whatever its status.
        pushFeedback(msgId, cmd, status);
    }

    /**
     * A reply of 0 confirms status 2, -1 triggers a fresh login and -3 sets status 3. Other error
     * codes are only logged.
     */
    private void onReceiveHeartBeat(byte[] data) {
        String jsonStr = new String(data, 2, data.length - 2);
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int statusCode = obj.optInt("s", 1);
            PushUtils.log(TAG, "receive heartbeat :" + jsonStr);
            if (statusCode != 0) {
                String errormsg = obj.optString("errormsg");
                PushUtils.log(TAG, "heartbeat error code:" + statusCode + " msg:" + errormsg);
                if (statusCode == -1) {
                    registerPushToken();
                } else if (statusCode == -3) {
                    setTunnelStatus(3);
                }
            } else {
                setTunnelStatus(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onReceiveServerSniffing(byte[] data) {
        String jsonStr = new String(data, 2, data.length - 2);
        PushUtils.log(TAG, "receive server sniffing :" + jsonStr);
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int id = obj.optInt("i");
            replyServerSniffing(id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onReceiveActivityStatus(byte[] data) {
        String jsonStr = new String(data, 2, data.length - 2);
        PushUtils.log(TAG, "receive activity status : " + jsonStr);
    }

    /**
     * Header: token hash at bytes 2-3 and a 4-byte batch id at 4-7, with bytes 8-11 left unread.
     * Each entry is a 4-byte length L followed by L bytes, which dealWithPushContent parses. A
     * negative L or the end of the data stops the loop, and all results go back in one group ack.
     */
    private void onReceiveBroadcast(byte[] data) {
        int start = 2;

        byte[] tokenHashBytes = new byte[2];
        System.arraycopy(data, start, tokenHashBytes, 0, 2);
        int tokenHash = PushUtils.bytes2char(tokenHashBytes);
        start += 2;

        byte[] maxBatchIdBytes = new byte[4];
        System.arraycopy(data, start, maxBatchIdBytes, 0, 4);
        // The batch id is stored before any entry is checked, even if the token hash does not
        // match.
        mLastBatchId = PushUtils.bytes2int(maxBatchIdBytes);
        start += 8;// entries begin at offset 12

        LongSparseArray<Integer> array = new LongSparseArray<>();

        int contentL;
        while (start < data.length) {

            byte[] contentLBytes = new byte[4];
            System.arraycopy(data, start, contentLBytes, 0, 4);
            contentL = PushUtils.bytes2int(contentLBytes);
            start += 4;
            if (contentL < 0)
                break;
            long[] back = dealWithPushContent(data, start, tokenHash);
            if (back != null)
                array.put(back[0], (int) back[1]);
            start += contentL;
        }
        pushFeedbackGroup(array);
    }

    /**
     * Same entry loop as a broadcast, but there is no batch id and entries begin right after 4
     * unread header bytes.
     */
    private void onReceiveGroupPush(byte[] data) {
        int start = 2;

        byte[] tokenHashBytes = new byte[2];
        System.arraycopy(data, start, tokenHashBytes, 0, 2);
        int tokenHash = PushUtils.bytes2char(tokenHashBytes);
        start += 6;// entries begin at offset 8

        LongSparseArray<Integer> array = new LongSparseArray<>();
        int contentL;
        while (start < data.length) {
            byte[] contentLBytes = new byte[4];
            System.arraycopy(data, start, contentLBytes, 0, 4);
            contentL = PushUtils.bytes2int(contentLBytes);
            start += 4;
            if (contentL < 0)
                break;
            long[] back = dealWithPushContent(data, start, tokenHash);
            if (back != null)
                array.put(back[0], (int) back[1]);
            start += contentL;
        }

        pushFeedbackGroup(array);
    }

    /**
     * Entry layout: 8-byte id, 1-byte command length, command, 16 unread bytes, a 4-byte content
     * length and the content. Returns {msgId, status}, or null when the data is empty or start is
     * not positive. A bad content length throws into readBytes, which abandons the packet before
     * its group ack.
     */
    private long[] dealWithPushContent(byte[] data, int start, int pushTokenHash) {
        long[] ls=null;
        if (data.length > 0 && start > 0) {
            byte[] msgIdBytes = new byte[8];
            System.arraycopy(data, start, msgIdBytes, 0, 8);
            long msgId = PushUtils.bytes2long(msgIdBytes);
            start += 8;

            byte cmdLength = data[start];
            start += 1;
            byte[] cmdBytes = new byte[cmdLength];
            System.arraycopy(data, start, cmdBytes, 0, cmdLength);
            String cmd = new String(cmdBytes);
            start += cmdLength;

            int status = 0;
            // A mismatch calls registerPushToken once per entry. After the first call, the state-1
            // guard makes the rest no-ops while the login is in flight.
            if (pushTokenHash != PushUtils.hash16(spushtoken)) {
                status = -2;
                registerPushToken();
            } else if (pushMessageIds.contains(msgId)) {
                status = -4;
            } else {
                List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
                if (requests != null && requests.size() > 0) {

                    start += 16;
                    byte[] contentLengthBytes = new byte[4];
                    System.arraycopy(data, start, contentLengthBytes, 0, 4);
                    int contentLength = PushUtils.bytes2int(contentLengthBytes);
                    start += 4;
                    if (contentLength < 0 || contentLength > data.length - start) {
                        throw new IllegalArgumentException("invalid content length:" + contentLength);
                    }
                    final byte[] content = new byte[contentLength];
                    System.arraycopy(data, start, content, 0, contentLength);
                    List<SharkPushRequest> temp = new ArrayList<>();
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                    for (final SharkPushRequest req : requests) {
                        if (req.callbackOnMainThread()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    req.callback().onReceive(req.cmd(), content);
                                }
                            });
                        } else {
                            req.callback().onReceive(req.cmd(), content);
                        }
                        if (req.timeout() > 0)// 因为此接口只回调一次 需要匹配的数据移除
                            temp.add(req);
                    }
                    for (SharkPushRequest req : temp)
                        unRegisterPush(req);
                    addMessgeIdToQueue(msgId);
                } else {
                    status = -1;
                }
            }
            PushUtils.log(TAG, "receive push message:" + msgId + "  " + cmd + " status:" + status + " time:" + System.currentTimeMillis()+" msg:"+new String(data));
            ls = new long[2];
            ls[0] = msgId;
            ls[1] = status;
        }
        return ls;
    }

    /**
     * Returns true only when the command has no active listener, so a second listener for the same
     * command is refused. While degraded, the error callback runs on the caller's thread and false
     * is returned. A positive timeout schedules a one-shot expiry.
     */
    public boolean registerPush(SharkPushRequest req) {
        boolean back = false;
        if (isDegrade()) {
            req.callback().onError(req.cmd(), ERROR_CODE_SERVER_ERROR, "Server connection error");
        } else {
            List<SharkPushRequest> requests = registerCommandSessions.get(req.cmd());
            // An existing empty list can be left behind by registerPushCommandFailed, and it is
            // reused here.
            if (requests == null || requests.size() <= 0) {// 这时候可以注册
                if (requests == null) {
                    requests = new ArrayList<>();
                    registerCommandSessions.put(req.cmd(), requests);
                }
                requests.add(req);
                if (req.timeout() > 0)
                    handler.sendMessageDelayed(handler.obtainMessage(CODE_HANDLER_PUSH_TIMEOUT, req), req.timeout());
                PushCommandStatus status = pushCommandStatus.get(req.cmd());
                if (status == null) {
                    status = new PushCommandStatus();
                    status.cmd = req.cmd();
                    // Global commands are marked registered at once and never sent to the server.
                    if (req.globalCmd()) {
                        status.status = Status.REGISTER_SUCCESS;
                    } else
                        status.status = Status.WAIT_REGISTER;
                    pushCommandStatus.put(req.cmd(), status);
                }
                // Commands already registered or in flight are not sent again. Any other state is
                // sent now if logged in; otherwise it waits for the next login and a tunnel check
                // is requested.
                if (status.status != Status.REGISTER_SUCCESS && status.status != Status.REGISTERING) {
                    if (tunnelStatus() == 2) {
                        status.status = Status.REGISTERING;
                        registerPushCmd(req.cmd(), 1);
                    } else {
                        status.status = Status.WAIT_REGISTER;
                        checkConnection();
                    }
                }
                back = true;
            }
        }
        return back;
    }

    /**
     * Always cancels this request's pending timeout. Listeners of global commands are otherwise
     * left in place.
     */
    public void unRegisterPush(SharkPushRequest req) {
        handler.removeMessages(CODE_HANDLER_PUSH_TIMEOUT, req);
        if (!req.globalCmd()) {
            List<SharkPushRequest> requests = registerCommandSessions.get(req.cmd());
            if (requests != null) {
                // The server is asked to unregister only when this is the command's last listener.
                if (requests.isEmpty() || (requests.size() == 1 && requests.get(0) == req)) {
                    if (pushCommandStatus.containsKey(req.cmd())) {
                        PushCommandStatus status = pushCommandStatus.get(req.cmd());
                        // The registered and unregister-pending states are sent now if logged in,
                        // otherwise they wait. Any other state, including REGISTERING, means the
                        // server may not hold the command, so the entry is simply dropped.
                        if (status.status == Status.REGISTER_SUCCESS || status.status == Status.WAIT_UNREGISTER || status.status == Status.UNREGISTER_FAILED) {// 这时候可以注销
                            if (tunnelStatus() == 2) {
                                status.status = Status.UNREGISTERING;
                                registerPushCmd(req.cmd(), 0);
                            } else {
                                status.status = Status.WAIT_UNREGISTER;
                                checkConnection();
                            }
                        } else {// 其它状态都是未注册状态
                            pushCommandStatus.remove(req.cmd());
                        }
                    }
                }
                requests.remove(req);
                if (requests.isEmpty()) {
                    registerCommandSessions.remove(req.cmd());
                }
            }
        }
    }

    /**
     * Every listener is notified. One-shot listeners, those with a positive timeout, are removed,
     * and the status entry goes once none remain. The empty list stays in registerCommandSessions.
     */
    private void registerPushCommandFailed(String cmd, final int code, final String msg) {
        List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
        if (requests != null && requests.size() > 0) {
            List<SharkPushRequest> temp = new ArrayList<>();
            for (final SharkPushRequest req : requests) {
                if (req.timeout() > 0)// 因为此接口只回调一次 需要匹配的数据移除
                    temp.add(req);
                if (req.callbackOnMainThread()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            req.callback().onError(req.cmd(), code, msg);
                        }
                    });
                } else {
                    req.callback().onError(req.cmd(), code, msg);
                }
            }
            for (SharkPushRequest req : temp) {
                requests.remove(req);
            }
            if (requests.isEmpty())
                pushCommandStatus.remove(cmd);
        }
    }

    /**
     * Runs inline when already on the main thread and otherwise posts, so callbacks keep their
     * order relative to the caller.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Empty or unchanged ids are ignored. A new id starts a fresh login.
     */
    void updateUnionid(String newUnionid) {
        if (!TextUtils.isEmpty(newUnionid) && !newUnionid.equals(unionid)) {
            PushUtils.log(TAG, "update unionid:" + newUnionid);
            unionid = newUnionid;
            registerPushToken();
        }
    }

    /**
     * Uses the same foreground/background rule as the check loop. The bus message asks the tunnel
     * layer to connect.
     */
    private synchronized void checkConnection() {
        if (CODE_TUNNEL_FOREGROUND == clientGround || CODE_TUNNEL_BACKGROUND == clientGround && !NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground()) {
            Message msg = new Message();
            msg.what = CODE_CHECK_CONNECTION;
            msg.arg1 = CHECK_CODE;
            RxBus.getDefault().post(msg);
        }
    }

    /**
     * Evicts the oldest id once 50 are held, so the offer fits within the queue's fixed capacity
     * of 50.
     */
    private void addMessgeIdToQueue(long msgId) {
        if (pushMessageIds.size() >= 50) {
            pushMessageIds.poll();
        }
        pushMessageIds.offer(msgId);
    }

    /**
     * The optype is stored before the checks, so even an ignored id changes what the next login
     * sends. With optype 3 the current id moves to oldID and the login reports it with "y"=3.
     */
    public void updateUserId(String userId, int optype) {
        userOptype = optype;
        if (optype != 3) {
            if (!TextUtils.isEmpty(userId) && !userId.equals(userid)) {
                PushUtils.log(TAG, "update user:" + userId);
                userid = userId;
                if (SharkPush.isSharkPushReady())
                    registerPushToken();
            }
        } else {
            oldID = userid;
            userid = "";
            //注销时
            if (SharkPush.isSharkPushReady())
                registerPushToken();
        }
    }

    private String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            e.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * Returns the ground state last reported to the server, one of the CODE_TUNNEL_ values.
     */
    public int getServiceGroundClient() {
        return serviceGround;
    }


    /**
     * Sets status 3 before parsing. "t" is the degrade length in seconds and "c" is the error code
     * given to every listener of every command, and the listeners stay registered. The forced
     * heartbeat waits t*1000+10 ms, so with t=60 it fires at 60010 ms, just after isDegrade turns
     * false. A missing field leaves the timers untouched.
     */
    private void onReceiveDegrade(byte[] data) {
        setTunnelStatus(3);
        String jsonStr = new String(data, 2, data.length - 2);
        try {
            JSONObject json = new JSONObject(jsonStr);
            json.optInt("i", 0);
            final int time = json.getInt("t");
            final int code = json.getInt("c");
            degradeTime = System.currentTimeMillis() + time * 1000;
            Set<String> cmds = registerCommandSessions.keySet();
            for (String cmd : cmds) {
                List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
                if (requests != null && requests.size() > 0) {
                    for (final SharkPushRequest req : requests) {
                        if (req.callbackOnMainThread()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    req.callback().onError(req.cmd(), code, "Server connection error， retry after " + time);
                                }
                            });
                        } else {
                            req.callback().onError(req.cmd(), code, "Server connection error， retry after " + time);
                        }
                    }
                }
            }
            handler.removeMessages(CODE_HANDLER_HEARTBEAT);
            handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
            handler.sendEmptyMessageDelayed(CODE_HANDLER_FORCE_HEARTBEAT, time * 1000 + 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while config disables pushes or until the degrade deadline passes.
     */
    private synchronized boolean isDegrade() {
        return NVGlobalConfig.instance().isDegradeSharkpush() || degradeTime > 0 && degradeTime >= System.currentTimeMillis();
    }

    /**
     * One instance per command, shared between registration, reply and timeout paths.
     */
    private static class PushCommandStatus {
        String cmd;
        Status status;

        /**
         * True for any of the three unregister states, which tells register and unregister replies
         * apart in onReceiveRegisterCmd.
         */
        boolean isWaitUnRegister() {
            return status == Status.WAIT_UNREGISTER || status == Status.UNREGISTER_FAILED || status == Status.UNREGISTERING;
        }
    }

    /**
     * A sent register or unregister request. The same object is posted to the handler, and run()
     * is its timeout.
     */
    private class RegisterCommandRequest implements Runnable {
        String cmd;
        int id;
        int action;
        long startTime;


        RegisterCommandRequest(String cmd, int id, int action) {
            this.cmd = cmd;
            this.id = id;
            this.action = action;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Removing the entry here ensures only one of the reply or the timeout handles the
            // request.
            RegisterCommandRequest commandRequest = runningRequests.remove(id);
            if (commandRequest != null) {
                String[] cmdList = commandRequest.cmd.split("\\|");

                for (String cmd : cmdList) {
                    PushCommandStatus status = pushCommandStatus.get(cmd);
                    // Every command in the batch is marked failed, whatever its current state.
                    if (status != null) {// 不管超时没超时 没有返回的都是失败
                        if (action == 0) {
                            PushUtils.log(TAG, "unregister command failed: timeout cmd:" + cmd);
                            status.status = Status.UNREGISTER_FAILED;
                        } else {
                            PushUtils.log(TAG, "register command failed: timeout cmd:" + cmd);
                            status.status = Status.REGISTER_FAILED;
                        }
                    }
                }
                PushUtils.logcat(TAG + "/register", -200, "command:" + commandRequest.cmd + " action:" + action, (int) (System.currentTimeMillis() - startTime));
                // While the tunnel stays connected, the same batch is resent under a new id and
                // timeout, so it repeats every timeout until a reply arrives.
                if (isTunnelReady)
                    registerPushCmd(commandRequest.cmd, commandRequest.action);
            }
        }
    }

}
