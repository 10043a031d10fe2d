/*
 * Drives the socket queue's thread. Each round runs the due tasks and the delayed tasks, then
 * blocks until the next delayed task is due or schedule() wakes it. With an open selector the
 * block is a select, and each readable key whose attachment is a NetLinkBase gets onRead. Without
 * a selector the block is a wait on mSignal. mScheduled, shared under mSignal, carries a wake-up
 * that came while the loop was busy, so the next block is skipped.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.net.taskqueue.AbstractQueue;
import com.sankuai.xm.login.net.taskqueue.AbstractPump;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * The SocketQueue's pump: runs due tasks, then waits on the selector (set by setSelector once the
 * queue has opened it) for readable links until the next delayed task is due; schedule() wakes it.
 * Without a selector it waits on a plain lock instead.
 */
public class SocketPump extends AbstractPump {

    private volatile Selector mSelector;
    private final Object mSignal = new Object();
    /**
     * Set by schedule() and cleared by the loop, both under mSignal. A set flag means tasks were
     * added after the last doTask, so the loop must not sleep.
     */
    private boolean mScheduled;

    public SocketPump(Selector selector) {
        mSelector = selector;
    }

    public void setSelector(Selector selector) {
        mSelector = selector;
    }

    @Override
    public void run(AbstractQueue queue) {
        while (!mQuit) {
            queue.doTask();
            long wait = queue.doDelayTask();
            if (mQuit) {
                break;
            }
            Selector selector = mSelector;
            try {
                // A closed selector is treated like a missing one, so the loop falls back to the
                // plain wait on mSignal.
                if (selector != null && selector.isOpen()) {
                    boolean scheduled;
                    synchronized (mSignal) {
                        scheduled = mScheduled;
                        // Clearing before the select loses no wake-up: a schedule() that comes
                        // after this still calls wakeup(), which makes the coming select return at
                        // once.
                        mScheduled = false;
                    }
                    // wait comes from doDelayTask. Long.MAX_VALUE means no delayed task and maps
                    // to select(0), which blocks until woken. A wait of 0 is raised to 1 ms,
                    // because select(0) would block with no timeout. After a wake-up, selectNow
                    // only polls.
                    int ready = scheduled ? selector.selectNow()
                            : selector.select(wait == Long.MAX_VALUE ? 0 : Math.max(1, wait));
                    if (ready > 0) {
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            // Keys are removed by hand because the selector never clears its
                            // selected set; a key left in it would be handled again next round.
                            it.remove();
                            Object link = key.attachment();
                            if (key.isValid() && key.isReadable() && link instanceof NetLinkBase) {
                                ((NetLinkBase) link).onRead();
                            }
                        }
                    }
                } else {
                    synchronized (mSignal) {
                        if (!mScheduled && wait > 0) {
                            mSignal.wait(wait == Long.MAX_VALUE ? 0 : wait);
                        }
                        mScheduled = false;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the pump loop for good.
                return;
            } catch (Exception e) {
                LoginLog.e(e, "SocketPump::run => exception: " + e.getMessage());
                // Any other failure is logged and reported to the socket queue, and then the loop
                // goes on.
                if (queue instanceof SocketQueue) {
                    ((SocketQueue) queue).handlePumpUnknownError();
                }
            }
        }
    }

    @Override
    public void schedule() {
        synchronized (mSignal) {
            mScheduled = true;
            mSignal.notifyAll();
        }
        Selector selector = mSelector;
        if (selector != null) {
            selector.wakeup();
        }
    }
}
