/*
 * Keeps one record per pending timeout, keyed by link id and timer id, holding the id of the
 * delayed task posted on the SocketQueue so that task can be discarded. addTimeout posts the task
 * and records it. When the task fires it drops its own record and then calls
 * SocketQueue.onTimeout. The removeTimeout methods and clear discard tasks and drop their records,
 * and every method that reads or changes the list is synchronized on the manager.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.util.Iterator;
import java.util.LinkedList;

public class TimeoutManager {
    private SocketQueue mSocketQueue = null;
    private LinkedList<TimeoutMeta> mTimerList = new LinkedList<TimeoutMeta>();

    private static class TimeoutMeta {
        private int linkId = 0;
        private int id = 0;
        private long taskId = 0;
    };

    public TimeoutManager(SocketQueue socketQueue) {
        mSocketQueue = socketQueue;
    }

    /**
     * Linear scan; returns the task id of the first record matching both ids, or -1 when there is
     * none.
     */
    public synchronized long exist(int linkId, int id) {
        for (int i = 0; i < mTimerList.size(); i++) {
            TimeoutMeta timer = mTimerList.get(i);
            if ((timer.id == id) && (timer.linkId == linkId)) {
                return timer.taskId;
            }
        }

        return -1;
    }

    public synchronized void addTimeout(final int linkId, final int id, int interval) {
        // Example: addTimeout(3, 1, 5000) twice in a row logs a warning the second time and keeps
        // the first timer and its original deadline.
        long taskId = exist(linkId, id);
        if (taskId != -1) {
            LoginLog.w("TimerManager::addTimeout => timer exist for link id / id = " + linkId + " / " + id);
        } else {
            // The whole method holds the lock, so if the task fires at once on another thread, its
            // removeTimeoutImpl waits until the record below is added and then removes it.
            taskId = mSocketQueue.postDelayed(new Task() {
                @Override
                public void execute() {
                    removeTimeoutImpl(linkId, id);
                    mSocketQueue.onTimeout(linkId, id);
                }
            }, interval, false);

            // When postDelayed returns -1 no record is stored, so there is nothing for
            // removeTimeout or clear to discard.
            if (taskId != -1) {
                addTimeoutImpl(linkId, id, taskId);
            }
        }
    }

    public synchronized void removeTimeout(int linkId) {
        Iterator<TimeoutMeta> item = mTimerList.iterator();
        while (item.hasNext()) {
            TimeoutMeta timer = item.next();
            if (timer.linkId == linkId) {
                long taskId = timer.taskId;
                mSocketQueue.discard(taskId);
                item.remove();
            }
        }
    }

    public synchronized void removeTimeout(int linkId, int id) {
        Iterator<TimeoutMeta> item = mTimerList.iterator();
        while (item.hasNext()) {
            TimeoutMeta timer = item.next();
            if ((timer.linkId == linkId) && (timer.id == id)) {
                long taskId = timer.taskId;
                mSocketQueue.discard(taskId);
                item.remove();
            }
        }
    }

    /**
     * Each task is discarded first, then the list is emptied in one step rather than through the
     * iterator.
     */
    public synchronized void clear() {
        Iterator<TimeoutMeta> item = mTimerList.iterator();
        while (item.hasNext()) {
            TimeoutMeta timer = item.next();
            long taskId = timer.taskId;
            mSocketQueue.discard(taskId);
        }

        mTimerList.clear();
    }

    private synchronized void addTimeoutImpl(int linkId, int id, long taskId) {
        TimeoutMeta timer = new TimeoutMeta();
        timer.linkId = linkId;
        timer.id = id;
        timer.taskId = taskId;
        mTimerList.add(timer);
    }

    /**
     * Only drops the record and does not discard the task, since it is called from that task while
     * it runs.
     */
    private synchronized void removeTimeoutImpl(int linkId, int id) {
        Iterator<TimeoutMeta> item = mTimerList.iterator();
        while (item.hasNext()) {
            TimeoutMeta timer = item.next();
            if ((timer.linkId == linkId) && (timer.id == id)) {
                item.remove();
            }
        }
    }
}
