/*
 * Checked exception for proxy cache failures, carrying the underlying IO error as its cause where
 * there is one.
 */
package com.dianping.videoview.cache;

/**
 * A failure of the video proxy cache.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super(cause);
    }
}
