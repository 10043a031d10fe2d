// Stand-in for the vendor util library's MD5 helper: digests a stream.
package com.dianping.util.encrypt;

import java.io.InputStream;
import java.security.MessageDigest;

public class Md5 {

    /**
     * 32 lowercase hex digits, or null when the stream could not be read.
     */
    public final String md5;

    private Md5(String md5) {
        this.md5 = md5;
    }

    /**
     * Digests the stream to its end, then resets it where it supports mark and reset, so a
     * ByteArrayInputStream can still be sent afterwards.
     */
    public static Md5 md5(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            if (in.markSupported()) {
                in.reset();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new Md5(sb.toString());
        } catch (Exception e) {
            return new Md5(null);
        }
    }
}
