package com.meituan.android.common.utils;

/**
 * Told of MTGuard's own failures.
 */
public interface IMTGuardReporter {
    void report(Throwable throwable);
}
