/*
 * Retry timing for reconnects: a thread-safe counter holds the attempt number, and
 * getNextRetryDelay turns it into a wait in milliseconds. In the foreground the wait grows along
 * the Fibonacci sequence. In the background it doubles from one second, and after three attempts
 * it becomes Long.MAX_VALUE.
 */
package com.sankuai.xm.login.manager.connect;

import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.StateManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultRetryPolicy implements Policy {
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Shared attempt counter; the atomic operations let it be read and changed from different
     * threads without locking.
     */
    private AtomicInteger mCount = new AtomicInteger(0);

    @Override
    public void resetRetryCount() {
        mCount.getAndSet(0);
    }

    @Override
    public int increaseRetryCount() {
        return mCount.incrementAndGet();
    }

    @Override
    public int getRetryCount() {
        // Adding zero works as an atomic read of the current value.
        return mCount.addAndGet(0);
    }

    @Override
    public long getNextRetryDelay() {
        long retryDelay;
        int retryCount = getRetryCount();
        LoginLog.d("DefaultRetryPolicy:" + retryCount);
        if (StateManager.isForeground()) {
            retryDelay = getFibonacciNumber(retryCount);
        } else {
            // Background example: count 3 gives 2^2 = 4000 ms, while count 4 gives Long.MAX_VALUE.
            if(retryCount > MAX_RETRY_COUNT){
                LoginLog.i("DefaultRetryPolicy::getNextRetryDelay => retry_count > " + retryCount);
                retryDelay = Long.MAX_VALUE;
            } else {
                retryDelay = getIndexNumber(retryCount);
            }

        }
        return retryDelay;
    }

    // 计算斐波拉契数列
    public long getFibonacciNumber(int count) {
        long rn_1 = 0;
        long rn_2 = 1;
        long temp = 0;
        if (count == 0) {
            temp = 0;
        } else if (count == 1) {
            temp = 1;
        } else {
            for (int i = 2; i <= count; i++) {
                temp = rn_1 + rn_2;
                rn_1 = rn_2;
                rn_2 = temp;
            }
        }

        return temp * 1000;
    }

    // 指数退避 2^(n-1) s n为count
    public long getIndexNumber(int count) {
        long retryDelay;
        if (count == 0) {
            retryDelay = 0;
        } else {
            // Count 1 gives 1000 ms and count 3 gives 4000 ms.
            int temp = (int) Math.pow(2d, count - 1);
            retryDelay = temp * 1000;
        }
        return retryDelay;
    }
}
