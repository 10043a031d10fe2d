/*
 * Contract for a loader that accepts ResTask submissions singly or as a list, exposes the tasks it
 * tracks, and discards pending ones. getType reports which ResServiceType mode the loader runs in.
 */
package com.dianping.resservice;

import java.util.List;

/****
 * 用来加载资源的Service,支持同步和异步两种加载方式 可以通过Service获取到具体的ResTask，实现对单个Task的控制
 * 
 * **/
public interface ResService<T extends ResTask> {
    /**** Service信息 ***/
    public enum ResServiceType {
        SINGLE_SYNC, MULTI_ASYNC
    };

    public ResServiceType getType();

    /**** Task信息 ***/
    // 获取所有Task
    public List<T> getAllTask();

    // 提交一个任务
    public void submitTask(T Task);

    public void submitTasks(List<T> Tasks);

    // 清除所有未执行任务
    public void clearAllTask();
}
