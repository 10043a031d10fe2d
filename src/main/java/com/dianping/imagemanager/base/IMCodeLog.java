package com.dianping.imagemanager.base;

/**
 * The code log the image manager writes to; the app hands in its own.
 */
public interface IMCodeLog {

    void i(Class<?> cls, String subTag, String message);

    void e(Class<?> cls, String subTag, String message);
}
