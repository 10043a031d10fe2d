package com.sankuai.meituan.retrofit2;

/**
 * Told how a response stream is read: bytes as they pass and the end of the stream.
 */
public interface InputStreamObserver {

    void onRead(byte[] buffer, int offset, int count);

    void onClose();
}
