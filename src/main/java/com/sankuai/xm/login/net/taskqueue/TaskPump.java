/*
 * Blocking pump for a queue without sockets: it runs the tasks and the delayed tasks, then waits
 * on mSignal until the next delayed task is due. It waits with no timeout when doDelayTask returns
 * Long.MAX_VALUE. It does not wait at all when schedule() came meanwhile or when wait is 0 or
 * less.
 */
package com.sankuai.xm.login.net.taskqueue;

/**
 * Runs the queue's tasks, then sleeps until the next delayed task is due or schedule() is called.
 */
public class TaskPump extends AbstractPump {

    private final Object mSignal = new Object();
    private boolean mScheduled;

    @Override
    public void run(AbstractQueue queue) {
        while (!mQuit) {
            queue.doTask();
            long wait = queue.doDelayTask();
            synchronized (mSignal) {
                if (!mScheduled && !mQuit && wait > 0) {
                    try {
                        if (wait == Long.MAX_VALUE) {
                            mSignal.wait();
                        } else {
                            mSignal.wait(wait);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Cleared under the lock, so a schedule() made during the next doTask is still
                // seen.
                mScheduled = false;
            }
        }
    }

    @Override
    public void schedule() {
        synchronized (mSignal) {
            mScheduled = true;
            mSignal.notifyAll();
        }
    }
}
