package com.dianping.starman.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to a number of read buffers for reuse, so each download does not allocate its own.
 */
public class ByteArrayPool {

    private final int maxCount;
    private final List<byte[]> buffers = new ArrayList<>();

    public ByteArrayPool(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * A buffer of at least len bytes, from the pool when one fits.
     */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            if (buf.length >= len) {
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf != null && buffers.size() < maxCount) {
            buffers.add(buf);
        }
    }
}
