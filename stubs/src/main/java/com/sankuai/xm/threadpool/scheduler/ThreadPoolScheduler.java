// Stand-in for the SDK's thread-pool library: runs tasks on the main looper, one IO executor, keyed single-thread queues and keyed pools.
package com.sankuai.xm.threadpool.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Queue threads are single threads keyed by id (tasks of one id run in order, on a thread named
 * "queue_<id>"); pool threads are fixed pools keyed by id.
 */
public class ThreadPoolScheduler {

    private static volatile ThreadPoolScheduler sInstance;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService mIOExecutor = Executors.newScheduledThreadPool(2, factory("io"));
    private final Map<Integer, ScheduledExecutorService> mQueues = new HashMap<>();
    private final Map<Integer, ScheduledExecutorService> mPools = new HashMap<>();

    public static ThreadPoolScheduler getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolScheduler.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolScheduler();
                }
            }
        }
        return sInstance;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private int mCount;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "_" + (mCount++));
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public void runOnUIThread(Runnable task) {
        mUIHandler.post(task);
    }

    public void runOnUIThread(Runnable task, long delay) {
        mUIHandler.postDelayed(task, delay);
    }

    public void runOnIOThread(Runnable task) {
        mIOExecutor.execute(task);
    }

    public void runOnIOThread(Runnable task, long delay) {
        mIOExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    private synchronized ScheduledExecutorService queue(int id) {
        ScheduledExecutorService executor = mQueues.get(id);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(factory("queue_" + id));
            mQueues.put(id, executor);
        }
        return executor;
    }

    public void runOnQueueThread(int id, Runnable task) {
        queue(id).execute(task);
    }

    public void runOnQueueThread(int id, Runnable task, long delay) {
        queue(id).schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public void runOnPoolThread(int id, int threadCount, Runnable task) {
        ScheduledExecutorService executor;
        synchronized (this) {
            executor = mPools.get(id);
            if (executor == null) {
                executor = Executors.newScheduledThreadPool(Math.max(1, threadCount), factory("pool_" + id));
                mPools.put(id, executor);
            }
        }
        executor.execute(task);
    }

    /**
     * Whether threadName is a thread of queue or pool id.
     */
    public boolean isPoolThread(String threadName, int id) {
        return threadName != null
                && (threadName.startsWith("queue_" + id + "_") || threadName.startsWith("pool_" + id + "_"));
    }
}
