/*
 * Static helpers for timestamps, empty-string checks and 16-bit PCM-style samples: packing shorts
 * into byte pairs in either byte order, reading them back, and mixing, weighting or scaling
 * samples with clipping to the short range. The byte helpers always use two bytes per sample. The
 * boolean picks big-endian order (high byte first) or little-endian order.
 */
package com.dianping.video.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtil {
    public static String getDate(){
        long s = System.currentTimeMillis();
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads. The result is the current local time in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        return sdf.format(s);
    }

    public static boolean notEmpty(final CharSequence str){
        return !(str == null || str.length() == 0);
    }
    public static boolean isEmpty(final CharSequence str){
        return str == null || str.length() == 0;
    }

    /**
     * Splits a short into two bytes. Big-endian puts the high byte first, so 0x1234 gives {0x12,
     * 0x34}; little-endian gives {0x34, 0x12}.
     */
    public static byte[] getBytes(short s, boolean bBigEnding) {
        byte[] buf = new byte[2];
        if (bBigEnding) {
            buf[1] = (byte) (s & 0x00ff);
            buf[0] = (byte) ((s & 0xff00) >> 8);
        } else {
            buf[0] = (byte) (s & 0x00ff);
            buf[1] = (byte) ((s & 0xff00) >> 8);
        }

        return buf;
    }

    /**
     * Inverse of getBytes. Masking with 0xff stops negative bytes from sign-extending, so
     * big-endian (0x12, 0xF4) gives 0x12F4 rather than a value with all high bits set. The shifted
     * value is cast back to short because Java widens it to int.
     */
    public static short getShort(byte argB1, byte argB2, boolean bBigEnding) {
        short nRet = 0;

        if (bBigEnding) {
            nRet |= (argB1 & 0xff);
            nRet = (short) (nRet << 8);
            nRet |= (argB2 & 0x00ff);
        } else {
            nRet |= (argB2 & 0xff);
            nRet = (short) (nRet << 8);
            nRet |= (argB1 & 0xff);
        }

        return nRet;
    }

    public static void getBytes(short n, byte[] buf, boolean bBigEnding) {
        if (bBigEnding) {
            buf[1] = (byte) (n & 0x00ff);
            buf[0] = (byte) ((n & 0xff00) >> 8);
        } else {
            buf[0] = (byte) (n & 0x00ff);
            buf[1] = (byte) ((n & 0xff00) >> 8);
        }
    }

    /**
     * Writes the first shortslen samples into bytes as consecutive pairs, so bytes must hold at
     * least 2 * shortslen entries.
     */
    public static void shorts2bytes(short[] shorts, int shortslen, byte[] bytes, boolean bigger) {
        byte tmp[] = new byte[2];
        for (int i = 0; i < shortslen; i++) {
            getBytes(shorts[i], tmp, bigger);
            bytes[i * 2] = tmp[0];
            bytes[i * 2 + 1] = tmp[1];
        }

    }

    /**
     * Each sample is halved before adding so the sum cannot leave the short range. Integer
     * division truncates toward zero, so samples 3 and 5 give 1 + 2 = 3.
     */
    public static byte[] averageShortByteArray(byte b1, byte b2, byte b3, byte b4, boolean bigger) {
        short d1 = CommonUtil.getShort(b1, b2, bigger);
        short d2 = CommonUtil.getShort(b3, b4, bigger);
        return CommonUtil.getBytes((short) (d1 / 2 + d2 / 2), bigger);
    }

    /**
     * Returns s1*p1 + s2*p2 as a short, clipped to the short range. The checks below rewrite
     * s1*(p1-1) - MAX + s1 > 0 as s1*p1 > MAX, so one weighted sample that alone passes a limit
     * returns that limit. For example, s1 = 20000 with p1 = 2 gives 40000, so the result is 32767.
     */
    public static short weightShort(byte b1, byte b2, byte b3, byte b4, float p1, float p2, boolean bigger) {
        short s1 = CommonUtil.getShort(b1, b2, bigger);
        short s2 = CommonUtil.getShort(b3, b4, bigger);

        if (p1 > 1) {
            if (s1 > 0 && (float) s1 * (p1 - 1) - (float) Short.MAX_VALUE + (float) s1 > 0) {
                return Short.MAX_VALUE;
            }
            if (s1 < 0 && (float) s1 * (p1 - 1) - (float) Short.MIN_VALUE + (float) s1 < 0) {
                return Short.MIN_VALUE;
            }
        }
        if (p2 > 1) {
            if (s2 > 0 && (float) s2 * (p2 - 1) - (float) Short.MAX_VALUE + (float) s2 > 0) {
                return Short.MAX_VALUE;
            }
            if (s2 < 0 && (float) s2 * (p2 - 1) - (float) Short.MIN_VALUE + (float) s2 < 0) {
                return Short.MIN_VALUE;
            }
        }
        // Only same-signed pairs are clipped here. For example, 20000 and 20000 at weights of 1
        // each sum to 40000 and give Short.MAX_VALUE.
        if (s1 > 0 && s2 > 0 && (float) Short.MAX_VALUE - (float) s1 * p1 - (float) s2 * p2 < 0) {
            return Short.MAX_VALUE;
        } else if (s1 < 0 && s2 < 0 && (float) Short.MIN_VALUE - (float) s1 * p1 - (float) s2 * p2 > 0) {
            return Short.MIN_VALUE;
        } else {
            return (short) ((float) s1 * p1 + (float) s2 * p2);
        }
    }

    /**
     * Clamps the factor into [0, 1] and scales the array in place, truncating toward zero, so 1001
     * at 0.5 becomes 500.
     */
    public static void scaleShorts(short[] shorts, float vp) {
        if (vp > 1) {
            vp = 1;
        }
        if (vp < 0) {
            vp = 0;
        }
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((float) shorts[i] * vp);
        }
    }
}
