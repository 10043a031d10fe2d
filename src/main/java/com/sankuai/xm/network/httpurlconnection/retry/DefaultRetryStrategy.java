/*
 * Fixed retry policy. retry() increments the count and allows another try while the count stays
 * below 3, and the wait for the current count is read from the table. Example: counts 1 and 2 give
 * waits of 1000 and 1500 ms, and count 3 stops.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class DefaultRetryStrategy implements RetryStrategy {
    private int mCurrentRetryCount = 0;
    private long[] mRetryIntervalArr = new long[]{500, 1000, 1500};

    @Override
    public int getRetries() {
        return 3;
    }

    @Override
    public boolean retry() {
        mCurrentRetryCount++;
        return mCurrentRetryCount < mRetryIntervalArr.length;
    }

    @Override
    public long getCurrentRetryIntervalTime() {
        return mRetryIntervalArr[mCurrentRetryCount];
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void setCurrentRetryCount(int retryCount) {
        this.mCurrentRetryCount = (retryCount < 0) ? this.mCurrentRetryCount : retryCount;
    }
}
