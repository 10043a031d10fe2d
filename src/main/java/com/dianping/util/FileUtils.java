package com.dianping.util;

import android.graphics.Bitmap;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers. Raw bytes and parcelables are read by the image manager's FileUtils.
 */
public class FileUtils {

    public static byte[] getBytes(File file) {
        return com.dianping.imagemanager.utils.FileUtils.getBytes(file);
    }

    /**
     * The file should hold bytes written by put(File, Parcelable) of the image manager's FileUtils.
     */
    public static <T> T getParcelable(File file, Parcelable.Creator<T> creator) {
        return com.dianping.imagemanager.utils.FileUtils.getParcelable(file, creator);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. Returns false on any failure.
     */
    public static boolean put(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MD5 of the file's content as 32 lowercase hex digits, or null when it cannot be read.
     */
    public static String md5sum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return StringUtil.byteArrayToHexString(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
