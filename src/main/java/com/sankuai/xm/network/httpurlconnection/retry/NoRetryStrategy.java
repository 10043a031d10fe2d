/*
 * Retry policy that never retries. retry() always returns false, so HttpScheduler reports the
 * first HttpRequestException as an error, and every count and wait is 0.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class NoRetryStrategy implements RetryStrategy {
    @Override
    public int getRetries() {
        return 0;
    }

    @Override
    public long getCurrentRetryIntervalTime() {
        return 0;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void setCurrentRetryCount(int retryCount) {

    }

    @Override
    public boolean retry() {
        return false;
    }
}
