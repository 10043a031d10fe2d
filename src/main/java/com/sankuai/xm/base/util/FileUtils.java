/*
 * Static file helpers with no shared state. The String-path variants turn away null or empty paths
 * and then delegate to the File-based ones. Failures come back as false, "" or null rather than as
 * exceptions. Every stream opened here is closed in a finally block through IOUtils.closeQuietly,
 * which ignores null and close errors.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the SDK: paths, sizes, reading, writing, moving and deleting.
 */
public class FileUtils {

    /**
     * A null or empty path gives false without touching the file system.
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * dir and name joined with exactly one separator.
     */
    public static String makePath(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return dir;
        }
        // Example: ("a/", "/b") drops one slash to give "a/b", ("a", "/b") gives "a/b", and ("a",
        // "b") inserts the separator to give "a/b".
        boolean dirSlash = dir.endsWith(File.separator);
        boolean nameSlash = name.startsWith(File.separator);
        if (dirSlash && nameSlash) {
            return dir + name.substring(1);
        }
        return dirSlash || nameSlash ? dir + name : dir + File.separator + name;
    }

    /**
     * The cache file name for a url: its MD5, keeping the url's file extension.
     */
    public static String getCacheFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = HashUtils.MD5(url);
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && dot < path.length() - 1 && path.length() - dot <= 6) {
            name += path.substring(dot);
        }
        return name;
    }

    /**
     * Size in B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Units step at powers of 1024, and "#.##" drops trailing zeros: 1048576 gives "1MB" and
        // 1500 gives "1.46KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getMimeType(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A name with no dot or ending in a dot gives null. The extension is lower-cased before
        // the lookup, so "A.JPG" is looked up as "jpg".
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static String readFile(File file) {
        // A missing file and any read failure both give "", the same as an empty file.
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole file is buffered in memory and only then decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String readFile(String path) {
        return TextUtils.isEmpty(path) ? "" : readFile(new File(path));
    }

    public static boolean writeFile(File file, String content, boolean append) {
        if (file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            // The result of mkdirs is ignored; if the folder can't be made, opening the stream
            // throws and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file, append);
            // Null content writes no bytes. With append false, that still truncates an existing
            // file to empty.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        return !TextUtils.isEmpty(path) && writeFile(new File(path), content, append);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only an existing path is deleted, and a directory only when it is empty.
        return file.exists() && file.delete();
    }

    /**
     * Deletes dir with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a non-directory, which is then deleted directly. Failures to
        // delete children are ignored, so the result reflects only whether dir itself went, which
        // fails while anything remains inside.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Moves from to to; with overwrite an existing target is replaced. Falls back to copy and
     * delete when a rename is not possible.
     */
    public static boolean moveFile(String from, String to, boolean overwrite) {
        if (!isFileExist(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // renameTo can fail, for example across file systems; the byte copy below is the fallback.
        if (src.renameTo(dst)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // On a copy failure the source is left in place and false is returned.
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // After a full copy the result is whether the source could be deleted.
        return src.delete();
    }

    /**
     * The files in dir, oldest first.
     */
    public static List<File> sortFiles(String dir) {
        // Gives null for an empty path or when dir can't be listed, and an empty list for an empty
        // folder.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Ascending by modification time. Collections.sort is stable, so files with equal
                // times keep the order listFiles returned.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }

    public static boolean isSdcardValid(Context context) {
        // Needs both mounted external storage and a non-null external files folder for this
        // context.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context != null && context.getExternalFilesDir(null) != null;
    }

    public static String getExternalFilesAbsolutePath(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * Makes the folder a file at path goes in.
     */
    public static boolean createFileFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        // True when the parent folder already exists or was created; a path with no parent gives
        // false.
        return parent != null && (parent.exists() || parent.mkdirs());
    }

    /**
     * The SDK's storage folder: the external files folder when there is one, else the internal.
     */
    public static String getDefaultStorageDir(Context context) {
        if (isSdcardValid(context)) {
            return getExternalFilesAbsolutePath(context);
        }
        // A null context gives "" rather than a path.
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }
}
