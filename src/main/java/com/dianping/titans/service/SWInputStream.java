package com.dianping.titans.service;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A network body handed to the WebView that keeps a copy of what is read; on close the listener
 * learns whether the body was read to its end and gets the copy, to cache it.
 */
class SWInputStream extends FilterInputStream {

    interface OnCloseListener {
        void onClose(boolean readOver, ByteArrayOutputStream cache);
    }

    private final ByteArrayOutputStream mCache;
    private final OnCloseListener mListener;
    private boolean mReadOver;
    private boolean mClosed;

    SWInputStream(InputStream in, ByteArrayOutputStream cache, OnCloseListener listener) {
        super(in);
        mCache = cache == null ? new ByteArrayOutputStream() : cache;
        mListener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b == -1) {
            mReadOver = true;
        } else {
            mCache.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        if (n == -1) {
            mReadOver = true;
        } else if (n > 0) {
            mCache.write(buffer, offset, n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes would be missing from the copy, so they are read instead.
        long skipped = 0;
        byte[] buffer = new byte[4096];
        while (skipped < n) {
            int r = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (r == -1) {
                break;
            }
            skipped += r;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() throws IOException {
        if (mClosed) {
            return;
        }
        mClosed = true;
        try {
            super.close();
        } finally {
            if (mListener != null) {
                mListener.onClose(mReadOver, mCache);
            }
        }
    }
}
