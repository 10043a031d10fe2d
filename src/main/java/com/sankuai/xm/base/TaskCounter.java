package com.sankuai.xm.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the tasks a worker has been given and not yet run; the name tells workers apart.
 */
public class TaskCounter {
    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger();

    public TaskCounter(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int add() {
        return mCount.incrementAndGet();
    }

    public int sub() {
        int count = mCount.decrementAndGet();
        if (count < 0) {
            mCount.compareAndSet(count, 0);
            return 0;
        }
        return count;
    }

    public void reset() {
        mCount.set(0);
    }

    public int getCount() {
        return mCount.get();
    }
}
