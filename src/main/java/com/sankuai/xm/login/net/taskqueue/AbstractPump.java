package com.sankuai.xm.login.net.taskqueue;

/**
 * Drives a queue's worker thread: run() loops on that thread, running due tasks, until quit().
 * schedule() wakes the loop when tasks were added.
 */
public abstract class AbstractPump {

    protected volatile boolean mQuit;
    protected volatile int mQuitCode;

    public abstract void run(AbstractQueue queue);

    public abstract void schedule();

    public void quit(int code) {
        mQuitCode = code;
        mQuit = true;
        schedule();
    }
}
