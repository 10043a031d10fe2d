/*
 * Retry policy driven by a caller-supplied table of waits. retry() increments the count and allows
 * another try while the count is below the table length, and the wait is read from the table at
 * that count. A null table becomes {0}, which allows no retry. Example: {200, 400, 800} gives
 * retries waiting 400 and 800 ms.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class ElephantCustomRetryStrategy implements RetryStrategy {
    private long[] mRetryArr;
    private int mCurrentRetryCount;

    public ElephantCustomRetryStrategy(long[] retryArr) {
        if(retryArr == null){
            retryArr = new long[]{0};
        }
        this.mRetryArr = retryArr;
    }
    @Override
    public int getRetries() {
        return mRetryArr.length;
    }

    @Override
    public long getCurrentRetryIntervalTime() {
        return mRetryArr[mCurrentRetryCount];
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void setCurrentRetryCount(int retryCount) {
        // A negative count is ignored and the current count is kept.
        this.mCurrentRetryCount = (retryCount < 0) ? this.mCurrentRetryCount : retryCount;
    }

    @Override
    public boolean retry() {
        this.mCurrentRetryCount++;
        return this.mCurrentRetryCount < mRetryArr.length;
    }
}
