// Stand-in for the SDK's task-queue library: a queue running tasks, now or after a delay, on one worker thread.
package com.sankuai.xm.login.net.taskqueue.base;

public interface Queue {
    /**
     * Starts the worker; 0 when started, -1 otherwise.
     */
    int run();

    void quit(int code, long millis);

    /**
     * The task's id, or -1 when it was refused.
     */
    long post(Task task);

    /**
     * With immortal the task runs again every delayMillis until discarded.
     */
    long postDelayed(Task task, long delayMillis, boolean immortal);

    void discard(long taskId);

    void discardAll();

    void join(long millis);
}
