package com.dianping.babel.cache;

/**
 * The Babel cache's own copy of the business API cache types.
 */
public enum CacheType {
    DISABLED,
    /**
     * Fresh for 5 minutes.
     */
    NORMAL,
    /**
     * Fresh for an hour.
     */
    HOURLY,
    /**
     * Fresh until midnight.
     */
    DAILY,
    /**
     * Network first; the stored copy, of any age, when the network fails.
     */
    CRITICAL,
    /**
     * Fresh for as long as the server's Cache-Control max-age says.
     */
    SERVICE
}
