package com.dianping.nvnetwork;

import android.content.Context;
import android.os.Message;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.RxBus;
import com.dianping.nvnetwork.util.TraceIdManager;

/**
 * Process-wide settings of the network layer, set once by init and by the debug switches.
 */
public class NVGlobal {

    /**
     * Client states: 10000 before the app reports a ground, then 10001 foreground and 10002
     * background.
     */
    private static final int CLIENT_STATUS_UNKNOWN = 10000;
    private static final int CLIENT_STATUS_FOREGROUND = 10001;
    private static final int CLIENT_STATUS_BACKGROUND = 10002;

    private static final int SHARK_CHECK = 13579;
    private static final int TUNNEL_CONNECT = 20000;
    private static final int TUNNEL_RECONNECT = 30000;

    private static volatile boolean isInit;
    private static Context context;
    private static int appId;
    private static int source;
    private static String channel;
    private static boolean multiProcessSupport;
    private static UnionidCallback unionidCallback;
    private static MonitorService monitorService;
    private static NetworkInfoHelper networkInfoHelper;

    private static boolean debug;
    private static boolean beta;
    private static boolean disableWns;
    private static volatile int clientStatus = CLIENT_STATUS_UNKNOWN;

    private static String debugTunnelIp;
    private static int debugTunnelPort;
    private static int debugErrorPercent;
    private static int debugDelay;

    public interface UnionidCallback {
        String unionid();
    }

    public static void init(Context context, int appId, int source, String channel, UnionidCallback callback) {
        init(context, appId, source, channel, false, callback);
    }

    /**
     * Only the first call counts.
     */
    public static synchronized void init(Context ctx, int appid, int src, String chn, boolean multiProcess,
                                         UnionidCallback callback) {
        if (isInit) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = appid;
        source = src;
        channel = chn;
        multiProcessSupport = multiProcess;
        unionidCallback = callback;
        networkInfoHelper = new NetworkInfoHelper(context);
        monitorService = new BaseMonitorService(context, appid) {
            @Override
            protected String getUnionid() {
                return unionid();
            }
        };
        TraceIdManager.instance().setAppId(appid).setUnionidCallback(callback);
        isInit = true;
    }

    public static boolean isInit() {
        return isInit;
    }

    public static Context context() {
        return context;
    }

    public static int appId() {
        return appId;
    }

    /**
     * The version name of the app, or "" when it cannot be read.
     */
    public static String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String unionid() {
        String unionid = unionidCallback == null ? null : unionidCallback.unionid();
        return unionid == null ? "" : unionid;
    }

    public static boolean multiProcessSupport() {
        return multiProcessSupport;
    }

    public static MonitorService monitorService() {
        return monitorService;
    }

    public static NetworkInfoHelper networHelper() {
        return networkInfoHelper;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean debug() {
        return debug;
    }

    public static void setBetaConfig(boolean isBeta) {
        beta = isBeta;
    }

    public static void disableWns(boolean disable) {
        disableWns = disable;
    }

    /**
     * Tells the tunnels whether the app went to the background; they hear it on RxBus as what
     * 10002 or 10001.
     */
    public static void setBackgroundMode(boolean background) {
        clientStatus = background ? CLIENT_STATUS_BACKGROUND : CLIENT_STATUS_FOREGROUND;
        Message msg = new Message();
        msg.what = clientStatus;
        msg.arg1 = SHARK_CHECK;
        RxBus.getDefault().post(msg);
        if (!background) {
            // In the foreground the push tunnel connects (what 20000).
            Message connect = new Message();
            connect.what = TUNNEL_CONNECT;
            connect.arg1 = SHARK_CHECK;
            RxBus.getDefault().post(connect);
        }
    }

    public static int clientStatus() {
        return clientStatus;
    }

    /**
     * The long-connection tunnel is not available here, so it always reports disconnected.
     */
    public static int tunnelStatus() {
        return -10000;
    }

    /**
     * A null ip clears the debug tunnel address. A changed address makes the tunnels reconnect
     * (what 30000).
     */
    public static void debugTunnelAddress(String ip, int port) {
        boolean changed = ip == null ? debugTunnelIp != null : !ip.equals(debugTunnelIp) || port != debugTunnelPort;
        debugTunnelIp = ip;
        debugTunnelPort = port;
        if (changed) {
            Message reconnect = new Message();
            reconnect.what = TUNNEL_RECONNECT;
            RxBus.getDefault().post(reconnect);
        }
    }

    public static String debugTunnelIp() {
        return debugTunnelIp;
    }

    public static int debugTunnelPort() {
        return debugTunnelPort;
    }

    /**
     * Percentage of requests that fail on purpose while debugging.
     */
    public static void debugErrorPercent(int percent) {
        debugErrorPercent = percent;
    }

    public static int debugErrorPercent() {
        return debugErrorPercent;
    }

    /**
     * Milliseconds every request waits before it is sent while debugging.
     */
    public static void debugDelay(int delay) {
        debugDelay = delay;
    }

    public static int debugDelay() {
        return debugDelay;
    }
}
