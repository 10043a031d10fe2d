// Stand-in for the nvnetwork cache types; the same values as com.dianping.babel.cache.CacheType.
package com.dianping.nvnetwork.cache;

public enum CacheType {
    DISABLED,
    NORMAL,
    HOURLY,
    DAILY,
    CRITICAL,
    SERVICE
}
