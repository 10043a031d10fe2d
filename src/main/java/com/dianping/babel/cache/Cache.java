/*
 * Plain holder pairing a key with its body bytes, a stored time and a header string.
 */
package com.dianping.babel.cache;

/**
 * 缓存--内部使用的缓存对象
 */

public class Cache {

    public String key;
    public byte[] data;
    public long time;
    public String header;

    public Cache(String key, byte[] data, long time, String header) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.header = header;
    }
}
