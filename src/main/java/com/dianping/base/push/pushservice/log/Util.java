/*
 * Static helpers for files and app info: gzip compression and decompression between two file
 * paths, an MD5 hex digest of a file's bytes, and a number built from the app's version name. Each
 * method catches its own exceptions, prints the stack trace and signals failure through its return
 * value (false, 0 or null) instead of throwing. The methods share no state beyond the buffer-size
 * constant, so they can be called in any order.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Util {

    // 定义缓冲区
    private static final int BUFFER = 4096;

    /**
     * 解压缩
     *
     * @param srcFilePath
     * @param destFilePath
     * @return
     */
    public static boolean unCompress(String srcFilePath, String destFilePath) {
        // Starts true and is cleared by any exception during the copy, so the result is true only
        // when all data was decompressed and flushed; errors while closing in the finally block
        // leave it unchanged.
        boolean isOk = true;
        FileOutputStream out = null;
        GZIPInputStream gzipIn = null;
        FileInputStream srcIn = null;
        try {
            byte[] buf = new byte[BUFFER];
            out = new FileOutputStream(new File(destFilePath));
            srcIn = new FileInputStream(new File(srcFilePath));
            gzipIn = new GZIPInputStream(srcIn);
            int len;
            // read returns -1 at the end of the gzip data; each chunk of up to 4096 decompressed
            // bytes is written as soon as it is read.
            while ((len = gzipIn.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closing the gzip stream also closes the file stream it wraps; the raw stream is
            // closed directly only when the GZIPInputStream was never built, for example when the
            // source has no valid gzip header and the constructor throws.
            if (gzipIn != null) {
                try {
                    gzipIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (srcIn != null) {
                try {
                    srcIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }

    /**
     * 压缩
     *
     * @param srcFilePath
     * @param destFilePath
     * @return
     */
    public static boolean compress(String srcFilePath, String destFilePath) {
        // Starts false and becomes true only after the output is finished and closed, so any
        // exception along the way yields false.
        boolean isOk = false;
        FileInputStream in = null;
        GZIPOutputStream gzipOut = null;
        try {
            in = new FileInputStream(srcFilePath);
            if (in == null) {
                return isOk;
            }

            gzipOut = new GZIPOutputStream(new FileOutputStream(destFilePath));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                gzipOut.write(buffer, 0, len);
            }
            in.close();
            // finish writes the gzip trailer, so the destination is complete before success is
            // recorded; the finally block closes both streams again.
            gzipOut.finish();
            gzipOut.close();
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }

    /**
     * versionName -> versionCode : x.y.z -> xyz
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the version name is null, contains no digits, or its digits exceed the int
        // range, because each case ends in a caught exception or no match.
        int versionCode = 0;
        try {
            String name = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // Matches the first run of digits with optional dots; for "9.10.2-beta" it finds
            // "9.10.2", and removing the dots gives 9102.
            Pattern p = Pattern.compile("(\\d+\\.?)+");
            Matcher matcher = p.matcher(name);
            if (matcher.find()) {
                versionCode = Integer.parseInt(matcher.group().replace(".", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取文件的MD5
     *
     * @param filePath
     * @return
     */
    public static String getMd5ByFile(String filePath) {
        // Remains null if the file cannot be opened or read.
        String value = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            in = new FileInputStream(new File(filePath));
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 reads the digest bytes as a positive number, which is then printed as
            // lowercase hex.
            BigInteger bi = new BigInteger(1, digest.digest());
            value = bi.toString(16);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        return value;
    }

}
