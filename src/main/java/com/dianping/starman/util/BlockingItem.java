/*
 * Single-slot hand-off between threads. put stores or replaces one value and wakes a waiting
 * reader. take blocks until a value is present. tryTake waits with a time limit. Both take and
 * tryTake empty the slot when they return its value. Null means empty, so putting null clears the
 * slot without waking anyone.
 */
package com.dianping.starman.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {

    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    private volatile T item;

    public void put(T x) {
        lock.lock();
        try {
            item = x;
            // Putting while the slot is full overwrites the older value, and signal wakes one
            // waiter.
            if (x != null)
                notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        lock.lock();
        try {
            // Re-checks after every wake, because another taker may already have emptied the slot.
            while (item == null)
                notEmpty.await();

            T x = item;
            item = null;
            return x;
        } finally {
            lock.unlock();
        }
    }


    public T tryTake(long maxWaitMillis) throws InterruptedException {
        lock.lock();
        try {
            T x = null;
            while (true) {
                if (item != null) {
                    x = item;
                    item = null;
                    break;
                } else if (!notEmpty.await(maxWaitMillis, TimeUnit.MILLISECONDS)) {
                    break;
                }
            }

            return x;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads without the lock, relying on the volatile field, and leaves the slot filled.
     */
    public T peek() {
        return item;
    }
}
