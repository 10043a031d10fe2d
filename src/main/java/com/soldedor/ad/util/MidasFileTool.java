/*
 * Filesystem and network helpers for ad style packages: preparing a folder, copying a bundled
 * asset, downloading a package, hashing it with SHA-1, unzipping it into a per-version folder, and
 * reading, writing and deleting files. The methods that do I/O catch IOException and answer false
 * or null instead of throwing. Writing a stream to a file goes through the private copy helper,
 * and close shuts a stream while ignoring any close error.
 */
package com.soldedor.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the ad style packages. Paths are folder paths ending in "/".
 */
public class MidasFileTool {

    /**
     * Creates the folder when missing; false when it can't be made.
     */
    public static boolean initADStylesDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return false;
        File dir = new File(dirPath);
        // isDirectory is tested first so an existing folder counts as success, since mkdirs alone
        // returns false when the folder is already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean checkPathCanUse(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return false;
        File dir = new File(dirPath);
        // Only checks the current permissions and creates nothing, so a missing folder needs
        // initADStylesDir first.
        return dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    /**
     * Copies an asset into the folder under the same name; false when the asset is missing.
     */
    public static boolean copyAssestFile(String dirPath, String assetName, Context context) {
        if (context == null || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(assetName)) return false;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // The target is named after the asset, so an asset name with folders gives the same
            // subfolders under dirPath, which copy creates.
            return copy(in, new File(dirPath, assetName));
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Unzips srcDir/zipName into destDir/version/; false on a missing or bad zip. Entries that
     * would leave the target folder are refused.
     */
    public static boolean decompressionZIP(String srcDir, String destDir, String zipName, String version) {
        if (TextUtils.isEmpty(zipName) || TextUtils.isEmpty(version)) return false;
        File zip = new File(srcDir, zipName);
        if (!zip.isFile()) return false;
        File target = new File(destDir, version);
        ZipInputStream zis = null;
        try {
            // The separator is appended so a sibling folder such as destDir/1.0x cannot pass the
            // prefix test meant for destDir/1.0.
            String targetPath = target.getCanonicalPath() + File.separator;
            // Made before reading, so the folder stays even when the zip turns out empty or
            // unreadable.
            target.mkdirs();
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry entry;
            boolean any = false;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry such as ../x resolves outside targetPath; the whole unzip then stops
                // with false, and files already written stay in place.
                if (!out.getCanonicalPath().startsWith(targetPath)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are made for each file because a zip need not list folder entries
                    // before the files in them.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = zis.read(buf)) != -1) os.write(buf, 0, n);
                    } finally {
                        // Closes only this entry's file; the zip stream stays open for the next
                        // entry, and an empty zip ends with false.
                        os.close();
                    }
                }
                any = true;
            }
            return any;
        } catch (IOException e) {
            return false;
        } finally {
            close(zis);
        }
    }

    /**
     * Saves the body of a 200 answer to the file; false otherwise.
     */
    public static boolean download(String url, String filePath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) return false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads; a timeout raises an IOException, which is
            // caught below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any code but 200, including other 2xx answers, returns false without touching the
            // file.
            if (conn.getResponseCode() != 200) return false;
            InputStream in = conn.getInputStream();
            try {
                // A read error midway returns false and leaves whatever was already written in the
                // file.
                return copy(in, new File(filePath));
            } finally {
                close(in);
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The last path segment of the URL, without its query.
     */
    public static String getPkgNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Lower-case hex SHA-1 of the file, or null when it can't be read.
     */
    public static String getFileSha1(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) digest.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // Masking turns byte -1 into 255, printed as ff; the 20 digest bytes give two digits
            // each, so the result is 40 characters.
            for (byte b : digest.digest()) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static String readFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized to the file's length at this moment; the loop reads until the buffer is full
            // or the stream ends, and only the bytes read are decoded.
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
            close(in);
        }
    }

    public static boolean writeToFile(String filePath, String text) {
        // An empty text is allowed and gives an empty file; only null is refused.
        if (TextUtils.isEmpty(filePath) || text == null) return false;
        OutputStream out = null;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean deleteFile(String filePath) {
        // File.delete removes only a file or an empty folder; a folder with contents needs
        // deleteDir.
        return !TextUtils.isEmpty(filePath) && new File(filePath).delete();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) return false;
        // listFiles returns null for a plain file or on an I/O error, so such a path falls through
        // to a single delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Results of the child deletes are ignored; if any child remains, the final
                    // dir.delete fails and returns false.
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    private static boolean copy(InputStream in, File out) throws IOException {
        // Makes missing parent folders so callers can pass a path inside a new subfolder.
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return true;
        } finally {
            // Closes only the output; the caller owns and closes the input stream.
            os.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // A failing close is ignored, so it never changes the result the caller has
                // already chosen.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
