/*
 * Wraps a ConnectionListener so each callback is posted to ThreadPoolScheduler queue 12 rather
 * than run on the caller's thread. Each of the six methods captures its arguments in a Runnable
 * and forwards them unchanged to the wrapped listener, so the caller returns at once and the
 * handling happens later.
 */
package com.sankuai.xm.login.manager.channel;

import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class ConnectionListenerAsyncDecorator implements ConnectionListener{
    /**
     * Set once in the constructor and read on the queue thread. A null value fails with
     * NullPointerException only when the first queued task runs.
     */
    private ConnectionListener mConnectionListener;
    public ConnectionListenerAsyncDecorator(ConnectionListener connectionListener){
        mConnectionListener = connectionListener;
    }
    @Override
    public void onStatusChanged(final int status) {
        // The final parameter lets the Runnable forward the status value seen at call time.
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onStatusChanged(status);
            }
        });
    }

    @Override
    public void onData(final int uri, final byte[] buf) {
        // The buf array reference is queued, not a copy, so changes the caller makes before the
        // task runs reach the wrapped listener.
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onData(uri, buf);
            }
        });
    }

    @Override
    public void onTimeout(final int id) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onTimeout(id);
            }
        });
    }

    @Override
    public void onAuth(final AuthResult result) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onAuth(result);
            }
        });
    }

    @Override
    public void onLogoff(final boolean tranferLog) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onLogoff(tranferLog);
            }
        });
    }

    @Override
    public void onKickedOut(final long timestamp, final int reason) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(12, new Runnable() {
            @Override
            public void run() {
                mConnectionListener.onKickedOut(timestamp, reason);
            }
        });
    }
}
