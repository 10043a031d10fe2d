/*
 * Builds the paths of the offline layer's files from the app's files folder and a scope, creating
 * folders as it goes. It also supplies the helpers that copy, read, write, size and delete those
 * files. Scope folders are named by the MD5 of the scope and cache files by getCacheKey(). The
 * bundle files of a scope (zip, diff, patched and info) share one "bundle" folder.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the offline layer, under the app's "knb_sw" folder: one folder per scope (cached
 * resources, the scope's offline bundle), a temp folder and the scope usage file.
 */
class FileUtil {
    private static final String BASE_DIR = "knb_sw";

    /**
     * Reads the context from KNBWebManager, so that context must be available before any path is
     * built.
     */
    static File getBaseDir() {
        Context context = KNBWebManager.getContext();
        File dir = new File(context.getFilesDir(), BASE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getTmpDir() throws IOException {
        File dir = mkdirs(new File(getBaseDir(), "tmp"));
        // mkdirs() can fail without throwing, so the tmp folder is checked here and the failure is
        // thrown now rather than on a later write.
        if (!dir.isDirectory()) {
            throw new IOException("can't create " + dir);
        }
        return dir;
    }

    static File getScopeDir(String scope) {
        // Hashing the scope gives a fixed-length folder name whatever characters the scope URL
        // holds.
        return mkdirs(new File(getBaseDir(), Util.getUrlMD5Safe(scope)));
    }

    static File getOffBundleDir(String scope) {
        return mkdirs(new File(getScopeDir(scope), "bundle"));
    }

    static File getOffBundleFile(String scope) {
        return new File(getOffBundleDir(scope), "bundle.zip");
    }

    static File getOffBundleDiffFile(String scope) {
        return new File(getOffBundleDir(scope), "bundle.diff");
    }

    static File getOffBundlePatchedFile(String scope) {
        return new File(getOffBundleDir(scope), "bundle.patched");
    }

    static File getOffBundleInfoFile(String scope) {
        return new File(getOffBundleDir(scope), "bundle.info");
    }

    static File getTmpOffBundleInfoFile() throws IOException {
        return new File(getTmpDir(), "bundle.info");
    }

    static File getScopeUsageFile() {
        return new File(getBaseDir(), "scope.usage");
    }

    /**
     * The cache file name of a URL: the MD5 of the URL without scheme (and without query and
     * fragment when noQuery).
     */
    static String getCacheKey(String url, boolean noQuery) {
        String key = url == null ? "" : url;
        if (noQuery) {
            key = UriUtil.clearQueryAndFragment(key);
        }
        key = UriUtil.clearScheme(key);
        // Decoding before hashing gives encoded and plain spellings the same key; for example,
        // "a.com/x%2Fy" and "a.com/x/y" hash alike.
        return Util.getUrlMD5Safe(Uri.decode(key));
    }

    /**
     * Size in bytes of a file or of all files under a folder.
     */
    static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles() returns null on an I/O error; such a folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes a file or a folder with everything under it.
     */
    static void deleteFileForce(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete() fails on a folder that isn't empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileForce(child);
                }
            }
        }
        file.delete();
    }

    static String readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStreamWithClose(new FileInputStream(file), out);
        // The bytes are decoded as UTF-8, which matches the encoding writeFile() uses.
        return new String(out.toByteArray(), "UTF-8");
    }

    static void writeFile(File file, String text) throws IOException {
        writeFileWithClose(file, new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /**
     * Writes the stream to the file and closes it.
     */
    static void writeFileWithClose(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are created so that files can be written into fresh scope
        // folders.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        copyStreamWithClose(in, new FileOutputStream(file));
    }

    static void copyStreamWithClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            // Both streams are closed even when reading or writing throws; errors while closing
            // are swallowed by closeCloseable().
            Util.closeCloseable(in);
            Util.closeCloseable(out);
        }
    }

    /**
     * Returns dir whether or not creation succeeded; getTmpDir() is the only caller that checks.
     */
    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
