// Stand-in for the SDK's task-queue library: a unit of work run on a queue's thread.
package com.sankuai.xm.login.net.taskqueue.base;

public interface Task {
    void execute();
}
