/*
 * An abstract response body whose subclasses supply the type, length and stream. bytes and string
 * drain source() completely and close it, while close only shuts the stream and swallows IO
 * errors.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response, read from source().
 */
public abstract class ResponseBody implements Closeable {

    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    /**
     * Reads the whole stream and closes it.
     */
    public final byte[] bytes() throws IOException {
        InputStream in = source();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until -1, so contentLength is not consulted and an unknown
            // length still works.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public final String string() throws IOException {
        // Always decodes as UTF-8, whatever charset contentType names.
        return new String(bytes(), "UTF-8");
    }

    @Override
    public void close() {
        // IO failures while closing are ignored, so close never throws and suits cleanup paths.
        try {
            InputStream in = source();
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }
}
