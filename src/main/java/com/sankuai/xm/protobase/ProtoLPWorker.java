/*
 * Runs posted Runnables one after another on a single background HandlerThread, shared through a
 * lazily created singleton. Each post adds to the TaskCounter the BaseHandler is built with, and
 * cannel removes the runnable and subtracts one. When the Handler refuses a post, the worker tears
 * its thread down, starts a fresh one on the same object and posts again. release quits the
 * looper, waits for the thread to stop and drops the singleton, so the next getInstance builds a
 * new worker.
 */
package com.sankuai.xm.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.BaseHandler;
import com.sankuai.xm.base.TaskCounter;

public class ProtoLPWorker {
    private static ProtoLPWorker sInstance = null;
    private HandlerThread mThread   = null;
    private Looper mLooper          = null;
    private Handler mHandler        = null;
    private TaskCounter mCounter    = new TaskCounter("ProtoLPWorker");

    /**
     * The thread is started before getLooper is called. HandlerThread.getLooper waits until the
     * looper exists, so the Handler is bound to the new thread.
     */
    private void init()
    {
        mCounter.reset();
        
        mThread = new HandlerThread("ProtoLPWorker");
        
        mThread.start();
        mLooper = mThread.getLooper();
        mHandler = new BaseHandler(mCounter, mLooper);
        mThread.setPriority(Thread.MIN_PRIORITY);
    }

    private ProtoLPWorker() {
        init();
    }

    // 单实例引用
    public static synchronized ProtoLPWorker getInstance() {
        if (sInstance == null) {
            sInstance = new ProtoLPWorker();
        }

        return sInstance;
    }

    //发起一次性任务，或者循环任务
    public void post(Runnable runnable) {
        mCounter.add();
        // A false return means the looper is no longer taking tasks. The worker is rebuilt on a
        // new thread, and this runnable is posted there.
        if (!mHandler.post(runnable)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!.");
            rebuild();
            mHandler.post(runnable);
        }
    }

    //发起一次性任务，或者循环任务
    public void post(Runnable runnable, int delay) {
        mCounter.add();
        if (!mHandler.postDelayed(runnable, delay)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!, delay=" + delay);
            rebuild();
            mHandler.postDelayed(runnable, delay);
        }
    }

    // Restarts this worker on a new thread, keeps it as the singleton and counts the task that is
    // posted again.
    private void rebuild() {
        // getInstance is synchronized on this same class lock. Holding it here keeps getInstance
        // from seeing the null that release leaves and creating a second worker during the
        // rebuild.
        synchronized (ProtoLPWorker.class) {
            release();
            init();
            sInstance = this;
        }
        // init reset the counter and wiped the add made in post, so the task about to be posted
        // again is counted here.
        mCounter.add();
    }

    //取消一次性任务，或者循环任务
    public void cannel(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        mCounter.sub();
    }

    //释放资源
    public void release() {
        ProtoLog.log("ProtoLPWorker.release.");

        mCounter.reset();

        if (mLooper == null || mThread == null || mHandler == null) {
            return;
        }

        // 发送消息结束looper
        mLooper.quit();

        // 最多等待2秒
        for (int ii = 0; ii < 100; ii++) {
            if (mThread.isAlive()) {
                sleep(20);
            }
            else {
                ProtoLog.log("ProtoLPWorker.release, stopped at i=" + ii);
                break;
            }
        }

        // Clearing sInstance lets getInstance build a fresh worker next time. rebuild sets it back
        // to this object.
        sInstance = null;
        mThread = null;
        mLooper = null;
        mHandler = null;

        ProtoLog.log("ProtoLPWorker.release, done.");
    }

    /**
     * Interruptions during the wait are swallowed, so release keeps polling.
     */
    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            //ignore
        }
    }
}
