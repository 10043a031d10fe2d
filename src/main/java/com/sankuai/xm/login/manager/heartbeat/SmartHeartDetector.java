/*
 * Keeps a self-rescheduling ping task running on a queue thread while detection is started, and
 * tracks the outstanding ping in mPendingType. An open channel status or a successful auth starts
 * detection; logoff, kick-out and negative statuses stop it. Each ping arms a channel timeout on
 * the ping uri. onData clears that timeout and the pending type, and onTimeout turns an unanswered
 * ping into a socket status callback carrying the ping's type.
 */
package com.sankuai.xm.login.manager.heartbeat;

import android.content.Context;

import com.sankuai.xm.base.HeartBeatStatisticsContext;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.channel.ConnectionChannel;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

/**
 * Keeps the open connection alive: pings every minute in the foreground and every 4.5 minutes in
 * the background. Anything received counts as an answer; a ping left unanswered for 10 s means
 * the socket is dead, which the callback is told of (DETECT_HEART, or QUICK_DETECT_RECONNECT for
 * a quickDetect ping).
 */
public class SmartHeartDetector extends BaseHeartDetector {

    private static final long FOREGROUND_INTERVAL = 60 * 1000;
    private static final long BACKGROUND_INTERVAL = 270 * 1000;
    private static final int PING_TIMEOUT = 10 * 1000;

    private final Context mContext;
    private final ConnectionChannel mChannel;
    private volatile boolean mStarted;
    private volatile int mAppState;
    /**
     * -1 when no ping is outstanding, otherwise the type to report on timeout; a newer ping
     * overwrites it.
     */
    private volatile int mPendingType = -1;
    private final Runnable mPingTask = new Runnable() {
        @Override
        public void run() {
            // After stopDetect the queued task finds mStarted false and ends the chain instead of
            // rescheduling.
            if (mStarted) {
                ping(DETECT_HEART);
                schedule();
            }
        }
    };

    public SmartHeartDetector(Context context, ConnectionChannel channel, Callback callback) {
        mContext = context;
        mChannel = channel;
        mCallback = callback;
        mHeartBeatStatisticsContext = new HeartBeatStatisticsContext();
    }

    private void schedule() {
        // The interval is read at scheduling time, so an app state change applies from the next
        // round: 60000 ms when mAppState is 0, otherwise 270000 ms.
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, mPingTask,
                mAppState == 0 ? FOREGROUND_INTERVAL : BACKGROUND_INTERVAL);
    }

    private void ping(int type) {
        // Nothing is sent or armed on a channel that is not open.
        if (mChannel.getStatus() != ConnectionChannel.CHANNEL_OPEN) {
            return;
        }
        ProtoPacket ping = new ProtoPacket();
        ping.setUri(LoginUris.URI_PING);
        // The pending type and timeout are set only after a successful send, so a failed send
        // never reaches the timeout path.
        if (mChannel.send(ping.marshall())) {
            mPendingType = type;
            mChannel.addTimeout(LoginUris.URI_PING, PING_TIMEOUT);
        }
    }

    @Override
    public boolean startDetect() {
        // Returns false while started, so the open-status and auth paths, which both call it, do
        // not start two task chains.
        if (mStarted) {
            return false;
        }
        mStarted = true;
        schedule();
        return true;
    }

    @Override
    public void stopDetect() {
        mStarted = false;
        // Clearing the pending type turns a later ping timeout or data into a no-op.
        mPendingType = -1;
    }

    @Override
    public boolean quickDetect() {
        if (mChannel.getStatus() != ConnectionChannel.CHANNEL_OPEN) {
            return false;
        }
        // Returns true once the channel is open, even if the send then fails.
        ping(QUICK_DETECT_RECONNECT);
        return true;
    }

    @Override
    public void notifyAppStateChanged(int state) {
        mAppState = state;
        mHeartBeatStatisticsContext.notifyStateChange(state);
    }

    @Override
    public void notifyNetworkStatusChanged() {
        quickDetect();
    }

    @Override
    public void onStatusChanged(int status) {
        if (status == ConnectionChannel.CHANNEL_OPEN) {
            startDetect();
        } else if (status < 0) {
            stopDetect();
        }
    }

    @Override
    public void onAuth(AuthResult result) {
        if (result != null && result.getResultCode() == 0) {
            startDetect();
        }
    }

    @Override
    public void onData(int uri, byte[] data) {
        // Incoming data of any uri counts as the answer to the ping.
        if (mPendingType != -1) {
            mPendingType = -1;
            mChannel.removeTimeout(LoginUris.URI_PING);
        }
    }

    @Override
    public void onTimeout(int uri) {
        // Needs both the ping uri and a pending ping, so a timeout arriving after data cleared the
        // ping is ignored.
        if (uri == LoginUris.URI_PING && mPendingType != -1) {
            int type = mPendingType;
            mPendingType = -1;
            LoginLog.w("SmartHeartDetector::onTimeout => ping not answered, type = " + type);
            if (mCallback != null) {
                mCallback.onSocketStatusChanged(type, true);
            }
        }
    }

    @Override
    public void onLogoff(boolean offline) {
        stopDetect();
    }

    @Override
    public void onKickedOut(long uid, int reason) {
        stopDetect();
    }
}
