/*
 * Static helpers that append or read whole files as bytes, gzip a string, flip the top bit of each
 * UTF-8 byte of a string, and encode bytes as unpadded Base32. The file and gzip helpers log
 * failures through LogUtils instead of throwing, and those that return data give null on failure.
 */
package com.meituan.android.common.locate.log.utils;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Appends data to f rather than truncating it. With sync true, the bytes are also forced to
     * the storage device before closing; a failed sync is only logged, and the stream is still
     * closed.
     */
    public static final void writeFile(File f, byte[] data, boolean sync) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f, true);
            out.write(data);
            if (sync) {
                try {
                    out.getFD().sync();
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(FileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or a read fails. The buffer is sized from
     * available() at open time and filled by a single read call.
     */
    public static final byte[] readFile(File f) {
        byte[] data = null;
        FileInputStream in;
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            return data;
        }

        try {
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
            data = null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }

        return data;
    }


    public static byte[] compressForGzip(String unGzipStr) {
        if (TextUtils.isEmpty(unGzipStr)) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        byte[] gzipped = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(unGzipStr.getBytes());
            // The gzip stream must be closed before toByteArray, so that its last block and
            // trailer are already in the buffer.
            gzip.close();
            gzipped = baos.toByteArray();
            baos.flush();
            baos.close();
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(e);
            gzipped = null;
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
            gzipped = null;
        }
        return gzipped;
    }

    /**
     * Returns null for null or empty input. Otherwise each UTF-8 byte b becomes ~b ^ 0x7F, which
     * equals b ^ 0x80, so only the top bit flips: 'A' 0x41 becomes 0xC1, and running the result
     * through the same step restores it.
     */
    public static byte[] encryptStr(String str) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.d("encryptStr exception: " + e.getMessage());
                return bytes;
            }
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ((~bytes[i]) ^ 0x7F);//取反后再异或0x7F
            }
        }
        return bytes;
    }

    private final static String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * Emits one base32Chars letter per 5-bit group, most significant bits first, with no padding,
     * so n bytes give ceil(8n/5) letters; a null array throws. For {0xFF}, the top five bits give
     * 31 ('7'), then the last three bits shifted left by two with zero fill give 28 ('4'), so the
     * result is "74".
     */
    public static String encodeBase32(byte[] bytes) {
        int i = 0, index = 0, digit = 0;
        int curByte, nextByte;
        StringBuffer base32 = new StringBuffer((bytes.length + 7) * 8 / 5);

        while (i < bytes.length) {
            curByte = (bytes[i] >= 0) ? bytes[i] : (bytes[i] + 256); // unsign

            // index is the bit offset inside the current byte. Above 3, the group crosses into the
            // next byte, whose top bits are borrowed (zero past the end), and i moves on.
            if (index > 3) {
                if ((i + 1) < bytes.length) {
                    nextByte = (bytes[i + 1] >= 0) ? bytes[i + 1]
                            : (bytes[i + 1] + 256);
                } else {
                    nextByte = 0;
                }

                digit = curByte & (0xFF >> index);
                index = (index + 5) % 8;
                digit <<= index;
                digit |= nextByte >> (8 - index);
                i++;
            } else {
                // The group fits inside the current byte, so i advances only when the group ends
                // exactly on the byte boundary.
                digit = (curByte >> (8 - (index + 5))) & 0x1F;
                index = (index + 5) % 8;
                if (index == 0) {
                    i++;
                }
            }
            base32.append(base32Chars.charAt(digit));
        }

        return base32.toString();
    }

}
