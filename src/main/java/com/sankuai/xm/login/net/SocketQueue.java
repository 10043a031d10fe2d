/*
 * Runs the process's socket links on one shared task queue. The single instance hands out integer
 * link ids. create, connect, send and close each post a task that builds or looks up the
 * NetLinkBase for that id in a concurrent map. The selector the links are built with is opened
 * inside a task posted by start, then handed to the pump. Timeouts go through a TimeoutManager
 * whose delayed tasks call back onTimeout, and stop quits the queue before closing every link,
 * timer and the selector.
 */
package com.sankuai.xm.login.net;

import android.text.TextUtils;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.net.taskqueue.AbstractPump;
import com.sankuai.xm.login.net.taskqueue.TaskQueue;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SocketQueue extends TaskQueue {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a partly built instance.
     */
    private static volatile SocketQueue sInstance;
    private static final long DEFAULT_QUIT_TIME = 500;

    /**
     * Shared by every instance and bumped under the class lock in create, so the first id is 1;
     * stop does not reset it.
     */
    private static int sLinkId = 0;
    /**
     * Concurrent because closeSync and release use it on the calling thread while posted tasks use
     * it on the queue thread.
     */
    private ConcurrentHashMap<Integer, NetLinkBase> mLinkMap = null;

    private Selector mSelector = null;

    private TimeoutManager mTimeoutManager = null;

    private SocketQueue() {
        super();
        mLinkMap = new ConcurrentHashMap<Integer, NetLinkBase>();
        mTimeoutManager = new TimeoutManager(this);
    }

    public static SocketQueue getInstance() {
        if (sInstance == null) {
            synchronized (SocketQueue.class) {
                if (sInstance == null) {
                    sInstance = new SocketQueue();
                }
            }
        }

        return sInstance;
    }

    public void start() {
        // The selector is opened inside a posted task, not here, so mSelector stays null until
        // that task has executed; a link built by an earlier task would get a null selector.
        run();
        post(new Task() {
            @Override
            public void execute() {
                try {
                    mSelector = Selector.open();
                    ((SocketPump) mPump).setSelector(mSelector);
                } catch (IOException e) {
                    LoginLog.e(e, "SocketQueue::start => exception: " + e.getMessage());
                }
            }
        });
    }

    public void stop() {
        release();
    }

    /**
     * The queue is quit first, waiting at most DEFAULT_QUIT_TIME (500 ms), then every link is
     * closed and the map and timers are cleared.
     */
    private void release() {
        quit(0, DEFAULT_QUIT_TIME);

        for (NetLinkBase link : mLinkMap.values()) {
            link.close(false, 0);
        }
        mLinkMap.clear();
        mTimeoutManager.clear();

        try {
            if (mSelector != null) {
                mSelector.close();
            }
        } catch (IOException e) {
            LoginLog.e(e, "SocketQueue::release => exception: " + e.getMessage());
        }
    }

    /**
     * Closes each link still in the map on the queue thread, passing true and 6 rather than the
     * false and 0 that close and release pass.
     */
    public void handlePumpUnknownError() {
        post(new Task() {
            @Override
            public void execute() {
                Set<Integer> keys = mLinkMap.keySet();

                for (int linkId : keys) {
                    NetLinkBase link = mLinkMap.get(linkId);
                    // The key set of a ConcurrentHashMap is a live view, so a key can vanish
                    // between iteration and get; the null check skips it.
                    if (link != null) {
                        link.close(true, 6);
                    }
                }
            }
        });
    }

    @Override
    protected AbstractPump createPump() {
        // mSelector may still be null at this point; start later gives the pump the opened
        // selector through setSelector.
        return new SocketPump(mSelector);
    }

    public int create(final boolean tcp, final INetLinkHandler handler) {
        final int linkId;
        // The class lock makes the increment atomic, so two threads calling create at once get 1
        // and 2, never both 1.
        synchronized (SocketQueue.class) {
            linkId = ++sLinkId;
        }

        // The link enters the map only when this task runs, so the returned id can reach connect,
        // send or close first; they look it up inside their own tasks and log an invalid id if it
        // is absent.
        post(new Task() {
            @Override
            public void execute() {
                NetLinkBase link;
                if (tcp) {
                    link = new NetTcpLink(linkId, mSelector, handler);
                } else {
                    link = new NetUdpLink(linkId, mSelector, handler);
                }

                mLinkMap.put(linkId, link);
                LoginLog.d("SocketQueue::create => link id = " + linkId);
            }
        });

        return linkId;
    }

    public void connect(final int linkId, final String ip, final int port) {
        // A null or empty ip is rejected on the caller's thread and no task is posted.
        if (TextUtils.isEmpty(ip)) {
            LoginLog.w("SocketQueue::connect => ip is invalid");
            return;
        }

        post(new Task() {
            @Override
            public void execute() {
                NetLinkBase link = mLinkMap.get(linkId);

                if (link != null) {
                    link.connect(ip, port);
                } else {
                    LoginLog.e("SocketQueue::connect => invalid linkId = " + linkId);
                }

                LoginLog.d("SocketQueue::connect => link id = " + linkId);
            }
        });
    }

    public void send(final int linkId, final byte[] buf, final int offset, final int len) {
        // buf is captured by reference, not copied, so the caller must leave bytes offset to
        // offset + len unchanged until this task has run.
        post(new Task() {
            @Override
            public void execute() {
                NetLinkBase link = mLinkMap.get(linkId);

                if (link != null) {
                    link.send(buf, offset, len);
                } else {
                    LoginLog.e("SocketQueue.send => invalid linkId = " + linkId);
                }

                LoginLog.d("SocketQueue::send => link id = " + linkId + ", len = " + len);
            }
        });
    }

    public void close(final int linkId) {
        post(new Task() {
            @Override
            public void execute() {
                NetLinkBase link = mLinkMap.get(linkId);

                if (link != null) {
                    link.close(false, 0);
                    mLinkMap.remove(linkId);
                } else {
                    LoginLog.d("SocketQueue.close => invalid linkId=" + linkId);
                }

                LoginLog.d("SocketQueue::close => link id = " + linkId);
            }
        });
    }

    /**
     * Same steps as close, but on the caller's thread, so the link is closed and removed before
     * this returns.
     */
    public void closeSync(final int linkId) {
        NetLinkBase link = mLinkMap.get(linkId);

        if (link != null) {
            link.close(false, 0);
            mLinkMap.remove(linkId);
        } else {
            LoginLog.d("SocketQueue.closeSync => invalid linkId=" + linkId);
        }

        LoginLog.d("SocketQueue::closeSync => link id = " + linkId);
    }

    /**
     * A second call with the same linkId and id while the first is still pending is ignored by the
     * manager.
     */
    public void addTimeout(final int linkId, final int id, final int delay) {
        LoginLog.d("SocketQueue::addTimeout => link id = " + linkId + ", id = " + id);
        mTimeoutManager.addTimeout(linkId, id, delay);
    }

    /**
     * Cancels every pending timeout of the link, whatever its id.
     */
    public void removeTimeout(final int linkId) {
        LoginLog.d("SocketQueue::removeTimeout => link id = " + linkId);
        mTimeoutManager.removeTimeout(linkId);
    }

    public void removeTimeout(final int linkId, final int id) {
        LoginLog.d("SocketQueue::removeTimeout => link id = " + linkId + ", id = " + id);
        mTimeoutManager.removeTimeout(linkId, id);
    }

    /**
     * Reached from the manager's delayed task after it has already dropped its record, so
     * link.onTimeout may add the same timeout again.
     */
    public void onTimeout(int linkId, int id) {
        NetLinkBase link = mLinkMap.get(linkId);
        if (link != null) {
            LoginLog.d("SocketQueue::onTimeout => link id = " + linkId + ", id = " + id);
            link.onTimeout(linkId, id);
        } else {
            LoginLog.d("SocketQueue.addTimeout => invalid linkId=" + linkId);
        }
    }

}
