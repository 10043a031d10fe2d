package com.dianping.dataservice.mapi;

/**
 * How long a cached answer may stand in for the server. The order is kept: callers pick a type by
 * its ordinal.
 */
public enum CacheType {
    /**
     * Always asks the server and stores nothing.
     */
    DISABLED,
    /**
     * A cached answer younger than 5 minutes is used.
     */
    NORMAL,
    /**
     * A cached answer younger than an hour is used.
     */
    HOURLY,
    /**
     * A cached answer from today is used.
     */
    DAILY,
    /**
     * Asks the server first; the last answer, of any age, is used when the server can't be
     * reached.
     */
    CRITICAL,
    /**
     * A cached answer is used for as long as the server's Cache-Control max-age allows, and never
     * when it says nothing.
     */
    SERVICE
}
