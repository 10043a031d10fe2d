package com.sankuai.xm.network.httpurlconnection.retry;

/**
 * How often and after what pause a failed HTTP request is sent again.
 */
public interface RetryStrategy {
    int getRetries();

    /**
     * Counts one more attempt; true when another attempt may follow.
     */
    boolean retry();

    long getCurrentRetryIntervalTime();

    int getCurrentRetryCount();

    void setCurrentRetryCount(int retryCount);
}
