/*
 * Tracks network statistics and reports two events through LogRecordUtils: "net_change" with the
 * time since the previous change, and "net_lost" after probing an outer and an inner URL.
 * Reconnect attempts are counted only while getBackTime() is positive. When a channel breaks after
 * exactly one such attempt, logNetLostEvent posts a delayed SocketQueue task, and that task starts
 * a probe thread. An app state of 0 or a successful connection resets the counter and re-arms the
 * one-shot isNetLostLogSent flag.
 */
package com.sankuai.xm.base;

import android.content.Context;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.base.util.net.NetUtils;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.net.SocketQueue;
import com.sankuai.xm.login.net.taskqueue.base.Task;
import com.sankuai.xm.login.util.LogRecordUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkStatisticsContext extends BaseStatisticsContext {

    private static final String INTER_URL_FOR_NET_DETECTING = "https://intranet.example/downloadApp ";
    private static final String OUTER_URL_FOR_NET_DETECTING = "https://m.baidu.com/su";

    /**
     * Time of the last logged change. It stays 0 until the first change, which makes that change
     * report a gap of 0.
     */
    private long netChangeTime = 0;
    /**
     * Time of the first failed probe, kept across runs until a probe succeeds or a report is sent.
     * A value of 0 means no failure is pending.
     */
    private long netLostTimeOuter = 0;
    private long netLostTimeInner = 0;
    /**
     * Id returned by postDelayed, or -1 when no task is held. It stops a second task from being
     * posted while one exists.
     */
    private long netPingTaskId = -1;
    private Thread netPingTaskThread = null;
    private int detectReconnectCount = 0;
    private AtomicBoolean isNetLostLogSent = new AtomicBoolean(false);

    @Override
    protected void onAppStateChange(int value) {
        super.onAppStateChange(value);
        if (value == 0) {
            detectReconnectCount = 0;
            isNetLostLogSent.set(false);
        }
    }

    //计算检测网络时重连请求被触发的次数
    public synchronized void onNetworkDetectingReconnect() {
        if (0 < getBackTime()) {
            detectReconnectCount++;
        }
    }

    public void onChannelBroken() {
        // Only a count of exactly one triggers this, so a count of 2 or more in the same period
        // does not re-enter.
        if (detectReconnectCount == 1) {
            logNetLostEvent();
        }
    }

    public void onNetworkConnected() {
        detectReconnectCount = 0;
        isNetLostLogSent.set(false);
    }

    public void logNetChangeEvent(Context context, String ip, String prevIP, int netType, int prevNetType) {
        long now = System.currentTimeMillis();
        long diff = 0;
        if (0 != netChangeTime) {
            diff = now - netChangeTime;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("value1", diff);
        map.put("value2", prevNetType);
        map.put("value3", netType);
        map.put("value4", prevIP);
        map.put("value5", ip);
        // Reports 0 when the app state is 0 and 1 for any other state.
        map.put("value6", getAppState() == 0 ? 0 : 1);
        map.put("value7", NetMonitor.getAPNName(context, false));
        LogRecordUtils.logEvent("net_change", map);

        // Updated only after logging, so changes at 10000 and 13500 ms make the second call report
        // 3500.
        netChangeTime = now;
    }

    private void logNetLostEvent() {
        if (AccountManager.getInstance().getAppId() == 1 && !isNetLostLogSent.get() && 0 < getBackTime()) {
            // Set before scheduling, so repeated breaks return early until a reset clears the
            // flag.
            isNetLostLogSent.set(true);
            if (netPingTaskId == -1) {
                netPingTaskId = SocketQueue.getInstance().postDelayed(new Task() {
                    @Override
                    public void execute() {
                        // Skips starting a thread while an earlier probe is still running, since
                        // run() clears this field only when it ends.
                        if (netPingTaskThread == null) {
                            netPingTaskThread = new Thread(new PingInnerAndOuterURLTask());
                            netPingTaskThread.setName(String.format("xm_im_sdk_%s_", "NetPingTaskThread"));
                            netPingTaskThread.start();
                        }
                    }
                }, 60 * 1000, true);
            }
        }
    }

    private class PingInnerAndOuterURLTask implements Runnable {
        @Override
        public void run() {
            boolean isPinged = false;
            boolean isConnected = false;
            // getBackTime() is checked again before each step because each probe can block for up
            // to 5000 ms.
            if (0 < getBackTime()) {
                isConnected = NetUtils.pingByHttp(OUTER_URL_FOR_NET_DETECTING, 5 * 1000);
                if (!isConnected) {
                    // Keeps the earliest failure time across runs rather than overwriting it.
                    netLostTimeOuter = (netLostTimeOuter == 0 ? System.currentTimeMillis() : netLostTimeOuter);
                } else {
                    netLostTimeOuter = 0;
                }
                if (0 < getBackTime()) {
                    isConnected = NetUtils.pingByHttp(INTER_URL_FOR_NET_DETECTING, 5 * 1000);
                    if (!isConnected) {
                        netLostTimeInner = (netLostTimeInner == 0 ? System.currentTimeMillis() : netLostTimeInner);
                    } else {
                        netLostTimeInner = 0;
                    }
                    // Reports only when both the outer and the inner probe are in a failed state.
                    if (0 < getBackTime() && netLostTimeInner > 0 && netLostTimeOuter > 0) {
                        isPinged = true;
                        Map<String, Object> map = new HashMap<>();
                        map.put("value1", (System.currentTimeMillis() - getBackTime()));
                        map.put("value2", NetMonitor.detectNetwork(LoginSDK.getInstance().getContext()));
                        map.put("value3", NetMonitor.getAPNName(LoginSDK.getInstance().getContext(), false));
                        // Failure times are given as offsets from getBackTime(). With a back time
                        // of 1000 and an inner failure at 61000, value4 is 60000.
                        map.put("value4", netLostTimeInner - getBackTime());
                        map.put("value5", netLostTimeOuter - getBackTime());
                        LogRecordUtils.logEvent("net_lost", map);
                        netLostTimeInner = 0;
                        netLostTimeOuter = 0;
                    }
                }
            }

            //已上报丢网事件或backTime无效时，取消ping任务
            if (isPinged || 0 >= getBackTime()) {
                SocketQueue.getInstance().discard(netPingTaskId);
                netPingTaskId = -1;
            }
            netPingTaskThread = null;
        }
    }

}
