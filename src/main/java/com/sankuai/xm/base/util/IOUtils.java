package com.sankuai.xm.base.util;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes c, ignoring null and any failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
