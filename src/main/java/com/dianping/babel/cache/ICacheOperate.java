package com.dianping.babel.cache;

/**
 * A store of Cache items by key.
 */
public interface ICacheOperate {

    /**
     * @return the item, or null if there is none
     */
    Cache get(String key);

    /**
     * @return 1 if the item was written to disk, 0 if not, -1 for a null item
     */
    int put(Cache item);

    void remove(String key);

    void clear();
}
