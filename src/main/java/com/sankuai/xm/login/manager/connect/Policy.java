package com.sankuai.xm.login.manager.connect;

/**
 * How often and after what pause a lost connection is tried again.
 */
public interface Policy {
    void resetRetryCount();

    int increaseRetryCount();

    int getRetryCount();

    long getNextRetryDelay();
}
