/*
 * Passes log batches from callers to a LogProcessor through a bounded queue worked by two
 * OperateThreads. reportThtottle posts each batch to the producer thread, which calls
 * throttleInner to add it to logQueues under a fair lock. It blocks there while QUEUE_SIZE batches
 * are pending. The consumer thread runs one endless task that waits on notEmpty, takes one batch,
 * signals notFull, and calls process outside the lock. Failures are logged and passed to
 * reportSelf.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import com.meituan.android.common.kitefly.utils.Logw;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class ThrottlerBatch {

    /**
     * Capacity in batches: once five lists are waiting, the producer thread stays blocked until
     * the consumer takes one.
     */
    private static final int QUEUE_SIZE = 5;
    /**
     * Every size check, offer and poll runs while holding lock, so the emptiness and capacity
     * tests agree with the following offer or poll.
     */
    private final ConcurrentLinkedQueue<List<Log>> logQueues = new ConcurrentLinkedQueue<>();

    private LogProcessor mLogProcessor;
    private OperateThread productor;
    private OperateThread mConsumer;
    private final ReentrantLock lock;
    private final Condition notEmpty;
    private final Condition notFull;
    private final Context mContext;

    ThrottlerBatch(final Context context, final LogProcessor logProcessor) {
        mContext = context;
        // A fair lock hands itself to waiting threads in arrival order, so neither thread can keep
        // taking it ahead of the other.
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        notFull = lock.newCondition();
        if (null == productor) {
            productor = new OperateThread("productor", logProcessor);
            productor.start();
            // Each worker is started and prepared before any task is posted to it.
            productor.prepareHandler();
        }

        if (null == mConsumer) {
            mConsumer = new OperateThread("consumer", logProcessor);
            mConsumer.start();
            mConsumer.prepareHandler();
            // This posted task never returns while it runs normally, so the consumer thread is
            // given over to this loop for good.
            mConsumer.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            List<Log> log = null;
                            final ReentrantLock lock = ThrottlerBatch.this.lock;
                            try {
                                lock.lockInterruptibly();
                            } catch (final InterruptedException ie) {
                            }
                            try {
                                // Re-checking in a loop after each wakeup keeps a spurious or
                                // stale signal from polling an empty queue.
                                while (0 == logQueues.size()) {
                                    notEmpty.await();
                                }
                                log = logQueues.poll();
                                // Taking one batch frees one slot, so wake one producer that may
                                // be waiting at capacity.
                                notFull.signal();
                            } finally {
                                lock.unlock();
                            }
                            // Processing happens after unlock, so the producer can keep adding
                            // batches while a slow batch is handled.
                            if (null != log && null != logProcessor) {
                                // A failure in one batch is caught here so the loop goes on with
                                // the next batch; only errors outside this block reach the outer
                                // catch and end the loop.
                                try {
                                    logProcessor.process(log);
                                } catch (final Throwable t) {
                                    Logw.e("FLY_DEBUG", "Throttler mConsumer", t);
                                    if (null != mLogProcessor) {
                                        mLogProcessor.reportSelf(t);
                                    }
                                }
                            }
                        }
                    } catch (final Throwable e) {
                        Logw.e("FLY_DEBUG", "Throttler mConsumer", e);
                        if (null != mLogProcessor) {
                            mLogProcessor.reportSelf(e);
                        }
                    }
                }
            });
        }
        // The consumer reads this field when reporting errors, so it is set from the same
        // processor the workers were given.
        mLogProcessor = logProcessor;
    }

    /**
     * Runs on the producer thread; a null list is ignored and never reaches the queue.
     */
    private void throttleInner(final List<Log> logs) {
        if (null != logs) {
            try {
                final ReentrantLock lock = this.lock;
                try {
                    lock.lockInterruptibly();
                } catch (final InterruptedException ie) {
                }
                try {
                    Logw.i("FLY_DEBUG", "logQueues's length" + logQueues.size());
                    // Example: with five batches queued, the producer waits here until the
                    // consumer polls one, then offers its batch as the fifth.
                    while (QUEUE_SIZE == logQueues.size()) {
                        judgeIsRefuse();
                        notFull.await();
                    }
                    logQueues.offer(logs);
                    notEmpty.signal();
                } finally {
                    lock.unlock();
                }
            } catch (final Throwable e) {
                Logw.e("FLY_DEBUG", "Throttler productor", e);
                if (null != mLogProcessor) {
                    mLogProcessor.reportSelf(e);
                }
            }
        }
    }

    private void judgeIsRefuse() {
    }

    /**
     * Returns at once: the possibly blocking enqueue runs on the producer thread, so callers never
     * wait on a full queue.
     */
    void reportThtottle(final List<Log> logs) {
        productor.postTask(new Runnable() {
            @Override
            public void run() {
                throttleInner(logs);
            }
        });
    }
}
