/*
 * Picks a charset name from the first two bytes of a file or stream, falling back to GBK when they
 * match no listed byte order mark; the given stream is closed before returning.
 */
package com.sankuai.xm.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharsetDetectorUtils {
    private static String foundCharset;
    private static boolean found = false;

    private static final String NO_MATCH = "gb2312";

    public static String detectCharset(String fileName) throws IOException {
        return detectCharset(new File(fileName));
    }

    public static String detectCharset(File f) throws IOException {
        return detectCharset(new FileInputStream(f));
    }

    public static String detectCharset(InputStream inputStream) throws IOException {
        String charset;
        if (inputStream == null) {
            charset = NO_MATCH;
        } else {
            BufferedInputStream in = new BufferedInputStream(inputStream);
            // Guess the charset from the first two bytes (byte order mark).
            int p = (in.read() << 8) + in.read();
            switch (p) {
                case 0xefbb:
                    charset = "UTF-8";
                    break;
                case 0xfffe:
                    charset = "Unicode";
                    break;
                case 0xfeff:
                    charset = "UTF-16BE";
                    break;
                default:
                    charset = "GBK";
            }
            inputStream.close();
            in.close();
        }
        return charset;
    }
}
