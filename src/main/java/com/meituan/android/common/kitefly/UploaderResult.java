package com.meituan.android.common.kitefly;

/**
 * Outcome of one upload: whether the server took it, and the bytes sent.
 */
class UploaderResult {
    boolean isResult;
    long traffic;
}
