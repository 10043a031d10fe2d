/*
 * Computes hex digests: encode hashes a string's bytes in a given charset with any named
 * algorithm, and the fileMD5 overloads stream a whole file or a byte range through a
 * DigestInputStream in reads of up to 1024 bytes, checking a caller-owned cancel flag between
 * reads. All results pass through getFormattedText for lowercase hex. Failure signals differ:
 * encode returns null, while the file methods return an empty string on error or cancellation.
 */
package com.sankuai.xm.file.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class Encoder {
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 按指定的字符编码对字符串计算摘要
     *
     * @param algorithm String 摘要算法，如MD5或SHA-1
     * @param str       String 要计算摘要的字符串
     * @param code      String 字符串的编码
     * @return String 十六进制摘要，失败时为null
     */
    public static String encode(String algorithm, String str, String code) {
        // Null input, an unknown algorithm or an unsupported charset all end in a null result.
        String strDes = null;
        if (str != null) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(str.getBytes(code));
                byte[] bt = md.digest();
                strDes = getFormattedText(bt);
            } catch (Exception e) {
                strDes = null;
            }
        }
        return strDes;
    }

    /**
     * 计算文件MD5
     */
    public static String fileMD5(String file) {
        // A fresh flag nobody else holds, so this call can never be cancelled.
        AtomicBoolean isCancel = new AtomicBoolean(false);
        return fileMD5(file, isCancel);
    }

    /**
     * 计算文件MD5，支持取消
     */
    public static String fileMD5(String file, AtomicBoolean isCancel) {
        String resultText = "";
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // 通过流来读取文件内容的摘要
            byte[] buffer = new byte[1024];
            while (!isCancel.get()) {
                if (digestInputStream.read(buffer) <= 0) {
                    break;
                }
            }
            // A cancel seen after the last read still discards the result, even if the whole file
            // was read.
            if (isCancel.get()) {
                return resultText;
            }
            byte[] resultByteArray = digestInputStream.getMessageDigest().digest();
            resultText = getFormattedText(resultByteArray);
            return resultText;
        } catch (NoSuchAlgorithmException | IOException e) {
            return resultText;
        } finally {
            close(fileInputStream);
        }
    }

    /**
     * 计算文件中某一段的MD5，支持取消
     */
    public static String fileMD5(String file, long offset, long size, AtomicBoolean isCancel) {
        // The first read is capped at size and each later one at what remains; for size 2500 the
        // reads are 1024, 1024, then 452, and the loop stops when sumSize hits 2500.
        int readLength = 1024;
        if (1024 > size) {
            readLength = (int) size;
        }
        long sumSize = 0;
        String resultText = "";
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // Skipping passes to the underlying file stream, so the skipped bytes never enter the
            // digest and only the range is hashed.
            digestInputStream.skip(offset);
            // 通过流来读取文件内容的摘要
            byte[] buffer = new byte[1024];
            while (!isCancel.get()) {
                int len = digestInputStream.read(buffer, 0, readLength);
                // End of file before size bytes ends the loop early and the digest covers only
                // what was read; a size of 0 makes the first read ask for 0 bytes and stop at
                // once.
                if (len <= 0) {
                    break;
                }
                sumSize += len;
                if (sumSize == size) {
                    break;
                }
                if (sumSize + 1024 > size) {
                    readLength = (int) (size - sumSize);
                } else {
                    readLength = 1024;
                }
            }
            if (isCancel.get()) {
                return resultText;
            }
            byte[] resultByteArray = digestInputStream.getMessageDigest().digest();
            resultText = getFormattedText(resultByteArray);
            return resultText;
        } catch (NoSuchAlgorithmException | IOException e) {
            return resultText;
        } finally {
            close(fileInputStream);
        }
    }

    /**
     * 将字节转换为十六进制字符串
     */
    private static String getFormattedText(byte[] bts) {
        int len = bts.length;
        StringBuilder buf = new StringBuilder(len * 2);
        for (int j = 0; j < len; j++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte
            // 0xAB gives 'a' then 'b'.
            buf.append(HEX_DIGITS[bts[j] >> 4 & 0x0f]);
            buf.append(HEX_DIGITS[bts[j] & 0x0f]);
        }
        return buf.toString();
    }

    private static void close(Closeable s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ioe) {
            }
        }
    }
}
