/*
 * Static entry point for push features in the app's main process. init builds the SharkPushTunnel
 * once under double-checked locking, starts SharkPushService and mirrors its status into isReady,
 * notifying StatusListeners only when that flag changes. registerPush splits a pipe-separated
 * command string into one SharkPushRequest per command, registers each with the service and files
 * the accepted ones in requestMap under a generated id. unRegisterPush uses that id to undo them.
 * Most calls do nothing outside the main process, and registerPush then returns -1.
 */
package com.dianping.sharkpush;

import android.text.TextUtils;

import com.dianping.networklog.ProcessUtils;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.util.Log;

import dianping.com.nvlinker.stub.ISharkPushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SharkPush {

    private final static String TAG = "sharkpush";

    /**
     * Gates only the logcat output in PushUtils.log; Logan logging happens regardless of this
     * flag.
     */
    static boolean DEBUG = true;
    /**
     * volatile so the unsynchronized null check in init sees a tunnel that another thread has
     * already published.
     */
    private volatile static SharkPushTunnel sharkPushTunnel = null;

    public final static int OP_TYPE_INIT = 1;
    public final static int OP_TYPE_LOGIN = 2;
    public final static int OP_TYPE_LOGOUT = 3;

    /**
     * Starts true, so listeners hear nothing until the service reports a status other than 2.
     */
    private static AtomicBoolean isReady = new AtomicBoolean(true);
    private static CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each id returned by registerPush to the requests it registered, so one id can undo
     * several commands at once.
     */
    private static ConcurrentHashMap<Integer, List<SharkPushRequest>> requestMap = new ConcurrentHashMap<>();

    public interface StatusListener {
        void onChange(boolean isReady);
    }


    public static void init() {
        // The tunnel is created only in the main process. tunnelStatus reads it whenever the NIO
        // tunnel is off, and reports it disconnected until init has run here.
        if (ProcessUtils.isMainProcess(NVGlobal.context()) && sharkPushTunnel == null) {
            synchronized (SharkPush.class) {
                if (sharkPushTunnel == null) {
                    sharkPushTunnel = new SharkPushTunnel(NVGlobal.context());
                    sharkPushTunnel.checkConnection();

                    SharkPushService.instance();//初始化Service
                    SharkPushService.instance().registerStatusListener(new onStatusChangeListener() {
                        @Override
                        public void onStatusChange(int status) {
                            // 状态2表示已连接
                            if (isReady.get() != (status == 2)) {
                                // Comparing before setting keeps repeated reports of the same
                                // status from notifying listeners again; each listener receives
                                // the new value.
                                isReady.set(status == 2);
                                for (StatusListener listener : listeners) {
                                    listener.onChange(isReady.get());
                                }
                            }
                        }
                    });

                }
            }
        }
    }


    public static void addStatusListener(StatusListener l) {
        // Duplicates and null are skipped. CopyOnWriteArrayList lets the notify loop in init
        // iterate while listeners are being added or removed.
        if (!listeners.contains(l) && l != null) {
            listeners.add(l);
        }
    }


    public static void removeStatusListener(StatusListener l) {
        if (listeners.contains(l) && l != null) {
            listeners.remove(l);
        }
    }

    public static int tunnelStatus() {
        return !NVGlobalConfig.instance().isUseNioTunnel() ? (sharkPushTunnel == null ? SharkPushTunnel.TUNNEL_STATUS_DISCONNECT : sharkPushTunnel.tunnelStatus()) : NVGlobal.tunnelStatus();
    }

    public static boolean isSharkPushReady() {
        // Unlike most methods here, this goes to SharkPushService without checking the current
        // process.
        return SharkPushService.instance().isTunnelReady();
    }

    public static void setDebug(boolean flag) {
        DEBUG = flag;
    }


    /**
     * 更新推送服务中的unionid
     */
    public static void updateUnionid(String newUnionid) {
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            SharkPushService.instance().updateUnionid(newUnionid);
        }
    }

    /**
     * 设置用户ID
     */
    public static void setUserID(String userId, int opType) {
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            SharkPushService.instance().updateUserId(userId, opType);
        }
    }

    /**
     * 设置用户登出
     */
    public static void setUserLogout() {
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            SharkPushService.instance().updateUserId("", OP_TYPE_LOGOUT);
        }
    }

    /**
     * 注册监听push消息
     */
    public static int registerPush(String cmd, final SharkPushRequest.PushCallback callback) {
        return registerPush(cmd, true, callback);
    }

    /**
     * 注册监听push消息(进程间方式)
     */
    private static int registerPushRemote(final String cmd, final ISharkPushReceiver callback) {
        // Wraps a cross-process receiver in a PushCallback that forwards both calls unchanged,
        // registering with global and main-thread delivery both set to true.
        return registerPush(cmd, true, new SharkPushRequest.PushCallback() {
            @Override
            public void onReceive(String pushCmd, byte[] data) {
                callback.onReceive(pushCmd, data);
            }

            @Override
            public void onError(String pushCmd, int code, String errorMsg) {
                callback.onError(pushCmd, code, errorMsg);
            }
        });
    }

    /**
     * 注册监听push消息
     */
    public static int registerPush(String cmd, boolean callbackInMainThread, SharkPushRequest.PushCallback callback) {
        // Registers every command as global; only the thread choice is left to the caller.
        return registerPush(cmd, true, callbackInMainThread, callback);
    }

    /**
     * 注册监听push消息
     *
     * @param cmd                  多个命令使用分隔符分开，例如ShareOpen|ShareResult
     * @param callbackInMainThread true回调在主线程，false回调在工作线程
     */
    public static int registerPush(String cmd, boolean global, boolean callbackInMainThread, SharkPushRequest.PushCallback callback) {
        // Stays -1 outside the main process. The argument check runs only inside that branch, so
        // elsewhere empty or null input returns -1 without throwing.
        int ret = -1;
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            if (TextUtils.isEmpty(cmd) || callback == null) {
                throw new IllegalArgumentException("cmd or PushCallback not be null! ");
            }
            ret = PushUtils.generateRequestId();
            // Example: "GetLog|msgCountRefresh" yields two requests under one id. split drops
            // trailing empty pieces, but an inner one such as in "a||b" becomes a request with an
            // empty command.
            String[] cmds = cmd.split("\\|");
            List<SharkPushRequest> requests = new ArrayList<>(cmds.length);
            for (String c : cmds) {
                SharkPushRequest req = new SharkPushRequest(c, 0, global, callbackInMainThread, callback);
                // A false result is treated as a command already registered. Debug builds throw;
                // release builds log it and leave that command out of the id's list.
                boolean result = SharkPushService.instance().registerPush(req);
                if (result) {
                    requests.add(req);
                } else {
                    if (NVGlobal.debug()) {
                        throw new RuntimeException("command " + c + " already registered.please fix it!");
                    } else {
                        Log.e(TAG, "command " + c + " already registered.please fix it!");
                    }
                }
            }
            // The id is stored even when every command was refused, and it then maps to an empty
            // list.
            requestMap.put(ret, requests);
        }

        return ret;
    }


    public static void unRegisterPush(int request) {
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            // An unknown id, including -1, does nothing. The map entry is removed when
            // unregistering.
            List<SharkPushRequest> requests = requestMap.remove(request);
            if (requests != null) {
                for (SharkPushRequest req : requests) {
                    SharkPushService.instance().unRegisterPush(req);
                }
            }
        }
    }


    public static int getServiceGroundClient() {
        // Stays -1 outside the main process; otherwise the value comes from the service.
        int back = -1;
        if (ProcessUtils.isMainProcess(NVGlobal.context())) {
            back = SharkPushService.instance().getServiceGroundClient();
        }
        return back;
    }

}
