/*
 * Tracks submitted tasks in a list and sends them either to a serial SingleSyncTaskQueue or to a
 * fixed thread pool, chosen once at construction from the ResServiceType. The service registers
 * itself as each task's listener, so a finished task is removed from the list. Adds and removes to
 * the list synchronize on the service instance.
 */
package com.dianping.resservice.impl;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/****
 * 提供单线程同步和多线程异步的资源加载器的基类
 * **/
public class BaseResService<T extends ResTask> implements ResService<T> , ResTask.TaskListener<T>{
    private ResServiceType type; // Service的类型
    /**
     * This value is passed to Executors.newFixedThreadPool. For MULTI_ASYNC it must be at least 1,
     * or construction throws IllegalArgumentException.
     */
    private int taskNum; // 线程数量，只对多线程异步加载有效
    private ExecutorService serviceThreadPool; // 异步线程池

    private List<T> taskList; // 任务列表
    private SingleSyncTaskQueue<T> singleSyncTaskQueue; // 同步串行任务队列，当加载类型为SINGLE_SYNC时有效

    protected BaseResService(ResServiceType resServiceType, int resThreadNum) {
        type = resServiceType;
        taskNum = resThreadNum;
        init();
    }

    /**
     * Only the structure that matches the type is created and the other stays null. That is why
     * every later use switches on type before touching either one.
     */
    private void init() {
        taskList = new ArrayList<T>();
        switch (type) {
        case SINGLE_SYNC:
            singleSyncTaskQueue = new SingleSyncTaskQueue<T>();
            break;
        case MULTI_ASYNC:
            serviceThreadPool = Executors.newFixedThreadPool(taskNum);
            break;
        }
    }

    public ResServiceType getType() {
        return type;
    }

    /** 获取到所有的ResTask **/
    @Override
    public List<T> getAllTask() {
        return taskList;
    }

    /**** Task信息 ***/
    @Override
    public void submitTask(T resTask) {
        if (resTask != null) {
            // Registering the service as listener before dispatch means taskFinish drops the task
            // from taskList once it ends. A null task is ignored entirely.
            resTask.addTaskExeListener(this);
            addTaskToList(resTask);
            switch (type) {
            case SINGLE_SYNC:
                submitSyncTask(resTask);
                break;
            case MULTI_ASYNC:
                submitAsyncTask(resTask);
                break;
            }
        }
    }

    @Override
    public void submitTasks(List<T> resTasks) {
        // A null or empty list does nothing. Each element goes through submitTask, so null
        // elements are skipped.
        if(resTasks!=null&&!resTasks.isEmpty()){
            for(T task:resTasks){
                submitTask(task);
            }
        }
    }

    private void submitAsyncTask(final T resTask) {
        serviceThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                resTask.execute();
            }
        });
    }

    private void submitSyncTask(T resTask) {
        resTask.addTaskExeListener(this);
        singleSyncTaskQueue.addTaskToQueue(resTask);
    }

    /**
     * For AbstractResTask subclasses this runs on the main thread, because their listeners are
     * called from the main looper.
     */
    public void taskFinish(T task, ResTask.TaskStatus taskStatus) {
       removeTaskFromList(task);
    }

    // 任务管理
    private synchronized void addTaskToList(T task) {
        taskList.add(task);
    }

    private synchronized void removeTaskFromList(T task) {
        taskList.remove(task);
    }

    @Override
    public void clearAllTask() {
        switch (type) {
        case SINGLE_SYNC:
            singleSyncTaskQueue.clearAllTask();
            synchronized (this) {
                taskList.clear();
            }
            break;
        case MULTI_ASYNC:
            break;
        }
    }

}
