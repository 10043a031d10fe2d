/*
 * Wraps a stream and reports each chunk actually read, and then the close, to an optional
 * observer, so the response bytes can be watched without buffering them again.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that passes every read on to an attached InputStreamObserver.
 */
public class InputStreamSubject extends InputStream {

    private final InputStream inputStream;
    private InputStreamObserver inputStreamObserver;

    public InputStreamSubject(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Not synchronized and package-private; reads made before an observer is set are not reported.
     */
    void setInputStreamObserver(InputStreamObserver inputStreamObserver) {
        this.inputStreamObserver = inputStreamObserver;
    }

    @Override
    public int read() throws IOException {
        int b = inputStream.read();
        // End of stream (-1) is not reported as data, and the single byte is wrapped in a
        // one-element array to fit onRead.
        if (b != -1 && inputStreamObserver != null) {
            inputStreamObserver.onRead(new byte[]{(byte) b}, 0, 1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = inputStream.read(b, off, len);
        // Only positive counts reach the observer, so neither end of stream nor a zero-length read
        // is reported.
        if (n > 0 && inputStreamObserver != null) {
            inputStreamObserver.onRead(b, off, n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        // onClose is called only after the wrapped stream closed without throwing.
        inputStream.close();
        if (inputStreamObserver != null) {
            inputStreamObserver.onClose();
        }
    }
}
