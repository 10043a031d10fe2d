/*
 * Runs posted tasks on one worker thread from two stores guarded by mLock: a FIFO list for
 * immediate tasks and a heap of delayed tasks ordered by due time. Any thread may post; each post
 * takes the next id under the lock, queues a PendingTask and calls the pump's schedule, and the
 * pump's worker thread calls the subclass's doTask and doDelayTask. Discarded ids are kept in a
 * side list, so a task already taken off a store is still skipped. run starts the thread once from
 * the default state; quit stops the pump, waits, and empties every store.
 */
package com.sankuai.xm.login.net.taskqueue;

import android.os.Process;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.net.taskqueue.base.Queue;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public abstract class AbstractQueue implements Queue {
    private Thread mThread;
    protected AbstractPump mPump;
    /**
     * Set to RUNNING and then STOPPED by the worker thread around the pump loop, and read through
     * the synchronized getState.
     */
    protected int mRunState = STATE_DEFAULT;

    protected static final int STATE_DEFAULT = 0;
    protected static final int STATE_RUNNING = 1;
    protected static final int STATE_STOPPED = 2;

    /**
     * Ids start at 1 and grow by one per new task under mLock, which leaves -1 free to mean a
     * rejected post.
     */
    protected long mTaskId = 0;
    protected Object mLock = new Object();
    protected java.util.Queue<PendingTask> mTasks = new LinkedList<PendingTask>();
    protected PriorityQueue<PendingTask> mDelayedTasks = new PriorityQueue<PendingTask>();
    /**
     * Ids discarded after a worker may already have copied their task out of a store; they are
     * checked before running and dropped once skipped.
     */
    private List<Long> mDiscardTasks = new ArrayList<Long>();

    @Override
    public int run() {
        // Returns 0 when a thread was started, and -1 when the state is not default or createPump
        // returns null.
        if (getState() == STATE_DEFAULT) {
            // create pump for consume task
            mPump = createPump();
            if (null != mPump) {
                // init thread
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                        // RUNNING is set only once the thread is live, so a quit before this point
                        // skips pump.quit and join and only clears the stores.
                        setState(STATE_RUNNING);
                        mPump.run(AbstractQueue.this);
                        setState(STATE_STOPPED);
                    }
                });
                // start thread
                mThread.setName(String.format("xm_im_sdk_%s_", "AbstractQueue"));
                mThread.start();
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void quit(int code, long millis) {
        if (getState() == STATE_RUNNING) {
            mPump.quit(code);
            join(millis);
        }
        // Clearing happens in every state and drops tasks that never ran.
        clear();
    }

    @Override
    public long post(Task task) {
        long taskId = -1;
        // Tasks posted before run are accepted and only queued, since mPump is still null; only a
        // stopped queue rejects them.
        if (null == task || getState() == STATE_STOPPED) {
            return taskId;
        }
        taskId = addToTaskQueue(task);
        if (taskId != -1) {
            LoginLog.d("AbstractQueue::post => task id = " + taskId);
            if (null != mPump) {
                mPump.schedule();
            }
        }
        return taskId;
    }

    @Override
    public long postDelayed(Task task, long delayMillis, boolean immortal) {
        long taskId = -1;
        if (null == task || getState() == STATE_STOPPED) {
            return taskId;
        }
        taskId = addToDelayTaskQueue(task, delayMillis, immortal, -1);
        if (taskId != -1) {
            LoginLog.d("AbstractQueue::postDelayed => task id = " + taskId + ", delay = " + delayMillis);
            if (null != mPump) {
                mPump.schedule();
            }
        }
        return taskId;
    }

    @Override
    public void discard(long taskId) {
        // Negative ids, such as the -1 from a rejected post, are ignored.
        if (taskId >= 0) {
            synchronized (mLock) {
                // Marking comes first, so a task the worker has already copied out is still
                // skipped. If a store removal succeeds, the mark is dropped. For example, if id 7
                // is in doTask's snapshot, both removals return false and 7 stays marked until
                // discardTask drops it.
                mDiscardTasks.add(taskId);
                boolean remove = removeFromTaskQueue(taskId);
                if (!remove) {
                    remove = removeFromDelayTaskQueue(taskId);
                }
                if (remove) {
                    mDiscardTasks.remove(taskId);
                }
                LoginLog.d("AbstractQueue::discard => task id = " + taskId);
            }
        }
    }

    @Override
    public void discardAll() {
        clear();
    }

    @Override
    public void join(long millis) {
        if (null != mThread) {
            try {
                mThread.join(millis);
                // The reference is cleared once join returns, including after a timeout.
                mThread = null;
            } catch (InterruptedException e) {
                LoginLog.e(e, "AbstractQueue::join => exception: " + e.getMessage());
            }
        }
    }

    public abstract void doTask();

    /**
     * Runs due delayed tasks and returns the wait until the next one is due.
     */
    public abstract long doDelayTask();

    protected abstract AbstractPump createPump();

    protected synchronized int getState() {
        return mRunState;
    }

    protected synchronized void setState(int state) {
        mRunState = state;
    }

    protected boolean isDiscardTask(PendingTask pendingTask) {
        boolean discard = false;
        if (pendingTask == null) {
            return discard;
        }
        synchronized (mLock) {
            discard = mDiscardTasks.contains(pendingTask.taskId);
        }
        return discard;
    }

    protected void discardTask(PendingTask pendingTask) {
        LoginLog.d("AbstractQueue::discardTask => discard task, id = " + pendingTask.getTaskId());
        synchronized (mLock) {
            mDiscardTasks.remove(pendingTask.taskId);
        }
    }

    /**
     * A task's exception is logged and swallowed, so the calling loop in doTask or doDelayTask
     * goes on to the remaining tasks.
     */
    protected void runTask(PendingTask pendingTask) {
        if (pendingTask.task != null) {
            try {
                LoginLog.d("AbstractQueue::runTask => run task, id = " + pendingTask.getTaskId());
                pendingTask.task.execute();
            } catch (Exception e) {
                LoginLog.e(e, "AbstractQueue::runTask => exception: " + e.getMessage());
            }
        }
    }

    protected long addToTaskQueue(Task task) {
        long taskId = -1;
        if (task == null) {
            return taskId;
        }
        synchronized (mLock) {
            taskId = ++mTaskId;
            PendingTask pendingTask = new PendingTask(task, 0, false, taskId);
            mTasks.add(pendingTask);
        }
        return taskId;
    }

    protected long addToDelayTaskQueue(Task task, long delayMillis,
                                       boolean immortal, long taskId) {
        if (task == null) {
            return -1;
        }
        synchronized (mLock) {
            // An existing id is passed when an immortal task is re-queued, so a discard of that id
            // still finds it.
            if (taskId == -1) {
                taskId = ++mTaskId;
            }
            PendingTask pendingTask = new PendingTask(task, delayMillis, immortal, taskId);
            mDelayedTasks.add(pendingTask);
        }
        return taskId;
    }

    protected boolean removeFromTaskQueue(long taskId) {
        synchronized (mLock) {
            Iterator<PendingTask> iterator = mTasks.iterator();
            while (iterator.hasNext()) {
                PendingTask task = iterator.next();
                if (task.taskId == taskId) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    protected boolean removeFromDelayTaskQueue(long taskId) {
        synchronized (mLock) {
            Iterator<PendingTask> iterator = mDelayedTasks.iterator();
            while (iterator.hasNext()) {
                PendingTask task = iterator.next();
                if (task.taskId == taskId) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    private boolean clear() {
        synchronized (mLock) {
            mTasks.clear();
            mDelayedTasks.clear();
            mDiscardTasks.clear();
            return true;
        }
    }

    /**
     * postTime is read from TimeTick at construction, so building a new PendingTask restarts its
     * delay.
     */
    protected static class PendingTask implements Comparable<PendingTask> {
        private Task task;
        private long delayTime;
        private long postTime;
        private long taskId;
        private boolean immortal = false;
        public PendingTask(Task task, long delayTime, boolean immortal, long taskId) {
            this.task = task;
            this.delayTime = delayTime;
            this.immortal = immortal;
            this.taskId = taskId;
            this.postTime = TimeTick.currentTimeTick();
        }

        @Override
        public int compareTo(PendingTask another) {
            long val1 = getDealTime();
            long val2 = another.getDealTime();

            // Orders by ascending due time, which keeps the earliest due task at the PriorityQueue
            // head.
            return (val2 < val1) ? 1 : ((val2 == val1) ? 0 : -1);
        }

        public long getDealTime() {
            // A delay of Long.MAX_VALUE stays MAX so the sum cannot overflow; otherwise a task
            // posted at tick 1000 with delay 500 is due at 1500.
            return delayTime == Long.MAX_VALUE ? delayTime : postTime + delayTime;
        }

        public boolean isImmortal() {
            return immortal;
        }

        public Task getTask() {
            return task;
        }

        public long getDelayTime() {
            return delayTime;
        }

        public long getTaskId() {
            return taskId;
        }
    }
}
