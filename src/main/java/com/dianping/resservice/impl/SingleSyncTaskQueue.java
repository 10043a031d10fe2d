/*
 * Runs tasks one at a time on its own HandlerThread. Adding a task, or the current one finishing,
 * posts a message, and the handler starts the next queued task only when none is current. The
 * queue and the current task are guarded by queueLock, while execute itself runs outside the lock.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dianping.resservice.ResTask;

import java.util.LinkedList;

public class SingleSyncTaskQueue<T extends ResTask> implements ResTask.TaskListener<T> {
    private T currentTask = null;
    private Object queueLock = new Object();
    private LinkedList<T> tasksQueue;
    private HandlerThread handlerThread;
    private Handler handler;

    public SingleSyncTaskQueue() {
        tasksQueue = new LinkedList<T>();
        handlerThread = new HandlerThread("ResService" + System.currentTimeMillis());
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                executeNextTask();
            }
        };

    }

    protected void executeNextTask() {
        T task;
        synchronized (queueLock) {
            if (tasksQueue.size() == 0) {
                return;
            }
            // A running task blocks further starts. The message posted after taskFinish clears
            // currentTask picks up the rest of the queue.
            if (currentTask != null) {
                return;
            }

            currentTask = tasksQueue.remove(0);
            task = currentTask;
        }
        // Registering here lets taskFinish free the slot and trigger the next task. The lock is
        // released before execute, so it is not held while the task works.
        task.addTaskExeListener(this);
        task.execute();
    }

    public void addTaskToQueue(T resTask) {
        synchronized (queueLock) {
            tasksQueue.add(resTask);
        }
        notifyQueue();
    }

    public void notifyQueue() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void taskFinish(T task, ResTask.TaskStatus taskStatus) {
        synchronized (queueLock) {
            // Only the current task frees the slot. A late finish from a task cancelled by
            // clearAllTask cannot release a newer task.
            if (currentTask == task) {
                currentTask = null;
            }
        }
        notifyQueue();
    }

    public void clearAllTask() {
        synchronized (queueLock) {
            tasksQueue.clear();
            if (currentTask != null) {
                // The running task is only flagged as cancelled. Clearing currentTask lets a task
                // added afterwards start without waiting for the cancelled one to finish.
                currentTask.cancel();
                currentTask = null;
            }
        }

    }
}
