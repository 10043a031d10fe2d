/*
 * Polls network availability on the socket task queue, at most one polling task at a time, and
 * reports each result through Callback. A run counter is kept per detection session. When a run
 * finds a network or reaches MAX_DETECT_COUNT, stopDetect discards the task and clears the
 * counter, so a later startDetect begins again from zero.
 */
package com.sankuai.xm.login.manager.connect;

import android.content.Context;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.login.net.SocketQueue;
import com.sankuai.xm.login.net.taskqueue.base.Task;

public class NetworkDetector {

    public static final int TYPE_DEFAULT = 0;
    /**
     * Type codes are passed back unchanged in onNetworkStatusChanged.
     */
    public static final int TYPE_RECONNECT_AUTO = 1;    // 自动重连
    public static final int TYPE_RECONNECT_FORCE = 2;   // 强制重连

    private static final int NETWORK_DETECT_INTERVAL = 500; // 网络状态检测间隔(毫秒)
    private static final int MAX_DETECT_COUNT = 10;

    public interface Callback {
        void onNetworkStatusChanged(int type, boolean hasNetwork, boolean isMaxRetry);
    }

    private Context mContext;
    private Callback mCallback;

    /**
     * -1 means no detection task is queued; it is volatile because the queued task reads and
     * resets it off the caller's thread.
     */
    private volatile long mNetworkDetectTaskId;
    private volatile int mRetryCount;

    public NetworkDetector(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        mNetworkDetectTaskId = -1;
        mRetryCount = 0;
    }

    /**
     * Returns true if a task is already pending; that task keeps its original type. Returns false
     * only if posting yields -1.
     */
    public synchronized boolean startDetect(final int type) {
        boolean ret = true;
        if (mNetworkDetectTaskId == -1) {
            mNetworkDetectTaskId = SocketQueue.getInstance().postDelayed(new Task() {

                @Override
                public void execute() {
                    // Runs on the socket queue, so the callback fires on that thread rather than
                    // the caller's.
                    mRetryCount++;
                    boolean hasNetwork = NetMonitor.hasNetwork(mContext);
                    // The tenth run reports isMaxRetry = true and ends detection even without a
                    // network.
                    boolean isMaxRetry = mRetryCount >= MAX_DETECT_COUNT;
                    mCallback.onNetworkStatusChanged(type, hasNetwork, isMaxRetry);
                    if (hasNetwork || isMaxRetry) {
                        stopDetect();
                    }
                }
            }, NETWORK_DETECT_INTERVAL, true);

            if (mNetworkDetectTaskId == -1) {
                ret = false;
            }
        }
        return ret;
    }

    public synchronized void stopDetect() {
        if (mNetworkDetectTaskId != -1) {
            SocketQueue.getInstance().discard(mNetworkDetectTaskId);
            mNetworkDetectTaskId = -1;
            mRetryCount = 0;
        }
    }
}
