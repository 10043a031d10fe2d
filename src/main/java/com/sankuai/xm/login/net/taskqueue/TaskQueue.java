/*
 * Drains both stores on the worker thread from snapshots taken under mLock. doTask empties the
 * immediate list and runs each task outside the lock unless its id was discarded. doDelayTask
 * takes every due delayed task, runs it the same way, re-queues immortal ones, and returns the
 * wait until the next due task.
 */
package com.sankuai.xm.login.net.taskqueue;

import java.util.LinkedList;

public class TaskQueue extends AbstractQueue {

    @Override
    protected AbstractPump createPump() {
        return new TaskPump();
    }

    public void doTask() {
        // create clone task list
        java.util.Queue<PendingTask> tasks = new LinkedList<PendingTask>();
        synchronized (mLock) {
            // Copying under the lock and running outside it lets task code post without holding
            // mLock; anything posted this way waits for the next doTask call.
            tasks.addAll(mTasks);
            mTasks.clear();
        }

        // start foreach
        while (!tasks.isEmpty()) {
            PendingTask pendingTask = tasks.poll();

            // if discard
            if (isDiscardTask(pendingTask)) {
                discardTask(pendingTask);
                continue;
            }
            runTask(pendingTask);
        }
    }

    public long doDelayTask() {
        java.util.Queue<PendingTask> tasks = reloadDelayTaskQueue();

        // start foreach
        while (!tasks.isEmpty()) {
            PendingTask pendingTask = tasks.poll();
            // if discard
            if (isDiscardTask(pendingTask)) {
                discardTask(pendingTask);
                continue;
            }
            runTask(pendingTask);
            // Immortal task needs to be added to task queue again when execution completed.
            if (pendingTask.isImmortal()) {
                // The re-queued task keeps its id and delay but is a new PendingTask, so its next
                // due time counts from after this run ends; a delay of 1000 finishing at tick 5200
                // gives due 6200.
                addToDelayTaskQueue(pendingTask.getTask(),
                        pendingTask.getDelayTime(),
                        pendingTask.isImmortal(),
                        pendingTask.getTaskId());
            }
        }

        return getNextDelayTime();
    }

    private java.util.Queue<PendingTask> reloadDelayTaskQueue() {
        java.util.Queue<PendingTask> tasks = new LinkedList<PendingTask>();
        long curTime = TimeTick.currentTimeTick();
        synchronized (mLock) {
            // The heap yields tasks in due-time order, so the loop stops at the first task that is
            // not yet due.
            while (!mDelayedTasks.isEmpty()) {
                PendingTask pending = mDelayedTasks.peek();
                if (pending.getDealTime() <= curTime) {
                    PendingTask task = mDelayedTasks.poll();
                    tasks.add(task);
                    continue;
                }
                break;
            }
        }
        return tasks;
    }

    private long getNextDelayTime() {
        synchronized (mLock) {
            // Returns Long.MAX_VALUE for an empty heap and 0 for an overdue head; a head due at
            // 1500 read at tick 1200 gives 300.
            if (mDelayedTasks.isEmpty()) {
                return Long.MAX_VALUE;
            }

            long curTime = TimeTick.currentTimeTick();
            PendingTask pending = mDelayedTasks.peek();
            long dealTime = pending.getDealTime();
            if (dealTime > curTime){
                return dealTime - curTime;
            }
            return 0;
        }
    }
}
