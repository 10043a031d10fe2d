package com.dianping.jscore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A result handed from one thread to another: get blocks until set has been called.
 */
public class SimpleSettableFuture<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    public void set(T result) {
        this.result = result;
        latch.countDown();
    }

    public T get() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /** Like get, but gives null when nothing was set within timeoutMs milliseconds. */
    public T get(long timeoutMs) {
        try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    public boolean isDone() {
        return latch.getCount() == 0;
    }
}
