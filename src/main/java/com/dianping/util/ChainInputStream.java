package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given streams one after another as one stream, e.g. a multipart head, the file and
 * the tail of an upload body.
 */
public class ChainInputStream extends InputStream {

    private final InputStream[] streams;
    private int current;

    public ChainInputStream(InputStream... streams) {
        this.streams = streams;
    }

    @Override
    public int read() throws IOException {
        while (current < streams.length) {
            int b = streams[current].read();
            if (b != -1) {
                return b;
            }
            current++;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (current < streams.length) {
            int n = streams[current].read(buffer, offset, length);
            if (n > 0) {
                return n;
            }
            current++;
        }
        return -1;
    }

    /**
     * The bytes left in all streams not yet used up, which uploads take as the body size.
     */
    @Override
    public int available() throws IOException {
        int total = 0;
        for (int i = current; i < streams.length; i++) {
            total += streams[i].available();
        }
        return total;
    }

    @Override
    public void close() throws IOException {
        for (InputStream stream : streams) {
            stream.close();
        }
    }
}
