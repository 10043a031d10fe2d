package com.dianping.videoview.cache;

/**
 * The proxy cache was stopped while working; not an error.
 */
public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String message) {
        super(message);
    }
}
