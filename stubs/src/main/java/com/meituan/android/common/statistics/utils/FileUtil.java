// Stand-in for the statistics SDK's config file: one text file in the app's files folder.
package com.meituan.android.common.statistics.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String FILE_NAME = "statistics_quick_report_config";

    public static boolean hasFile(Context context) {
        return context != null && new File(context.getFilesDir(), FILE_NAME).exists();
    }

    /**
     * Replaces the file's text; false on a null text or an I/O error.
     */
    public static boolean writeFile(Context context, String text) {
        if (context == null || text == null) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }

    public static String readFile(Context context) {
        if (!hasFile(context)) return null;
        File file = new File(context.getFilesDir(), FILE_NAME);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
