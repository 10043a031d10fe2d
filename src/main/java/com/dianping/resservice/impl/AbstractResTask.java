/*
 * Keeps status, listener and retry bookkeeping for tasks. Subclasses implement execute and call
 * finish with the outcome, which delivers taskFinish to each registered listener on the main
 * thread. Retry resubmits a failed task to the service given through setService.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;

/****
 * 默认实现了Task的状态控制， 监听Task执行情况
 * **/
public abstract class AbstractResTask implements ResTask {
    protected ResService resService;

    protected boolean hasCancelled = false;

    /**
     * Listeners always run on the main looper, so finish may be called from any worker thread.
     * Status is read when the message is handled, not when finish was called.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.taskFinish(AbstractResTask.this, status);
            }
        };
    };

    private List<TaskListener> taskListeners = new ArrayList<ResTask.TaskListener>();
    protected TaskStatus status = TaskStatus.IDLE;

    protected AbstractResTask() {
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void finish(TaskStatus status) {
        this.status = status;
        mainHandler.sendEmptyMessage(1);
    }

    public void cancel() {
        // This only raises a flag. Nothing here interrupts work that is running, so execute
        // implementations have to check hasCancelled themselves.
        hasCancelled = true;
    }

    public void retry() {
        if (status == TaskStatus.FAIL && resService != null) {
            status = TaskStatus.IDLE;
            resService.submitTask(this);
        }
    }

    public void addTaskExeListener(TaskListener taskListener) {
        if (taskListener != null && !taskListeners.contains(taskListener)) {
            taskListeners.add(taskListener);
        }
    }

    public void removeTaskExeListener(TaskListener taskListener) {
        if (taskListener != null) {
            taskListeners.remove(taskListener);
        }
    }

    @Override
    public void setService(ResService resService) {
        this.resService = resService;
    }

}
