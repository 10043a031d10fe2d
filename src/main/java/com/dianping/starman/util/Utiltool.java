/*
 * Small helpers: wall-clock time, creating a directory path and reading the first value of a
 * response header as a long or a string.
 */
package com.dianping.starman.util;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Utiltool {

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Creates the path as a directory, including missing parents; nothing is done when a directory
     * already exists there.
     */
    public static void createFile(String file) {
        File file1 = new File(file);
        if (!file1.isDirectory()) {
            file1.mkdirs();
        }
    }

    /**
     * Reads only the first value for the key. Returns 0 for null headers, a missing key, an empty
     * list or an unparsable value (for example "abc"), so a real value of 0 cannot be told apart
     * from these cases.
     */
    public static long getHeadersValueLong(Map<String, List<String>> headers, String key) {
        long backValue = 0;
        if (null != headers) {
            List<String> value = headers.get(key);
            if (value != null && !value.isEmpty()) {
                try {
                    backValue = Long.valueOf(value.get(0));
                } catch (Exception e) {
                    backValue = 0;
                }
            } else {
                backValue = 0;
            }
        }
        return backValue;
    }

    /**
     * Same lookup as getHeadersValueLong, but yields the raw first value, or null when the
     * headers, key or values are missing.
     */
    public static String getHeadersValueString(Map<String, List<String>> headers, String key) {
        String backValue = null;
        if (null != headers) {
            List<String> value = headers.get(key);
            if (value != null && !value.isEmpty()) {
                backValue = value.get(0);
            } else {
                backValue = null;
            }
        }
        return backValue;
    }

}
