package com.dianping.titans.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a cached file from being read while it is written and written while it is read.
 */
class ResourceRWGuarder {
    private static final Set<String> WRITING = new HashSet<String>();
    private static final Map<String, Integer> READERS = new HashMap<String, Integer>();

    /**
     * writing == false, set == true: start writing key, false when it is being read or written.
     * writing == true, set == false: writing of key is over (always true).
     */
    static synchronized boolean checkAndSetWrite(String key, boolean writing, boolean set) {
        if (!writing && set) {
            if (WRITING.contains(key) || READERS.containsKey(key)) {
                return false;
            }
            WRITING.add(key);
            return true;
        }
        if (writing && !set) {
            WRITING.remove(key);
            return true;
        }
        return WRITING.contains(key) == writing;
    }

    /**
     * read == true: start reading key, false while it is being written. read == false: one reader
     * is done.
     */
    static synchronized boolean checkAndSetRead(String key, boolean read) {
        Integer count = READERS.get(key);
        if (read) {
            if (WRITING.contains(key)) {
                return false;
            }
            READERS.put(key, count == null ? 1 : count + 1);
            return true;
        }
        if (count == null || count <= 1) {
            READERS.remove(key);
        } else {
            READERS.put(key, count - 1);
        }
        return true;
    }
}
