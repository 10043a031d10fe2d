/*
 * Contract for a loadable unit with a lifecycle status, hooks for execute, cancel and retry,
 * listeners told the final status, and a back-reference to the service that runs it.
 */
package com.dianping.resservice;

/****
 * 所有资源加载任务的基类
 * **/
public interface ResTask {
    public enum TaskStatus {
        IDLE, RUNNING, FAIL, SUCCESS
    };

    public interface TaskListener<T extends ResTask> {
        public void taskFinish(T task, TaskStatus taskStatus);
    }

    public TaskStatus getStatus();

    public void finish(TaskStatus taskStatus);

    public void execute(); // 当提交的任务被Service执行时会被调用

    public void cancel(); // 当提交的任务需要被Cancel时会被调用

    public void retry(); // 当提交的任务执行失败需要重试时会被调用

    public void addTaskExeListener(TaskListener taskListener);

    public void removeTaskExeListener(TaskListener taskListener);

    public void setService(ResService resService);
}
