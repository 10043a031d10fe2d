/*
 * Small file helpers: streaming copy, joining a directory and name, testing an image extension,
 * and resolving folders under the public external-storage folder named sankuai.
 */
package com.sankuai.xm.file.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {
    /**
     * Returns false when the source is missing or any exception occurs; the destination may then
     * hold a partial copy.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                FileLogUtil.e("copyFile::oldFileNotExist:: path : %s", oldPath);
                return false;
            }
            inStream = new FileInputStream(oldPath);
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteread;
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            return true;
        } catch (Exception e) {
            FileLogUtil.e(e);
        } finally {
            close(inStream);
            close(fs);
        }
        return false;
    }

    private static void close(Closeable s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * An empty path is returned unchanged even if a name is given; otherwise a slash is added when
     * missing, so makePath("a", "b") and makePath("a/", "b") both give a/b, and an empty name
     * leaves a/.
     */
    public static String makePath(String path, String name) {
        if (!TextUtils.isEmpty(path)) {
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            if (!TextUtils.isEmpty(name)) {
                path = path + name;
            }
        }
        return path;
    }

    public static boolean isPicture(String filePath) {
        // Lower-casing makes the test case-insensitive, and matches needs the whole string to end
        // in a dot plus a listed extension, so photo.JPG passes and a bare jpg fails.
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase(Locale.ENGLISH).matches(".*[\\.](jpg|png|jpeg|gif|svg|bmp)");
    }

    public static String getImageDir() {
        return getDir("downloads" + File.separator + "image");
    }

    public static String getFileDir() {
        return getDir("downloads" + File.separator + "file");
    }

    public static String getDir(String dir) {
        String path = Environment.getExternalStoragePublicDirectory("sankuai").getAbsolutePath();
        if (!TextUtils.isEmpty(dir)) {
            path = path + File.separator + dir;
        }
        File file = new File(path);
        // The path is returned even when storage is unmounted or mkdirs fails, so callers cannot
        // assume the folder exists.
        if (isSdcardValid() && !file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static boolean isSdcardValid() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
