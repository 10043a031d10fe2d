package com.dianping.dataservice.mapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * A body gzip-compressed from a string's UTF-8 bytes; the request must say
 * "Content-Encoding: gzip".
 */
public class MapiGzipWarpInputStream extends ByteArrayInputStream {

    public MapiGzipWarpInputStream(String body) {
        super(gzip(body));
    }

    private static byte[] gzip(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gz = new GZIPOutputStream(out);
            if (body != null) {
                gz.write(body.getBytes("UTF-8"));
            }
            gz.close();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
