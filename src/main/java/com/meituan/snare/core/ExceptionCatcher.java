package com.meituan.snare.core;

/**
 * A source of crashes (Java uncaught exceptions, native signals) that tells one listener.
 */
public interface ExceptionCatcher {

    void register(ExceptionListener listener);

    void unregister(ExceptionListener listener);
}
