/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits; null or empty input
 * yields "", and a missing algorithm or charset is reported to the event log provider and yields
 * null.
 */
package com.meituan.uuid;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 利用信息摘要转化为16进制的算法
 */
public class TomDigest {

    public static String getStringMd5(String orignalStr) {
        byte[] result;
        if (TextUtils.isEmpty(orignalStr)) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            result = digest.digest(orignalStr.getBytes("UTF-8"));
        }catch (NoSuchAlgorithmException | UnsupportedEncodingException e){
            UUIDHelper.getInstance().getEventLogProvider().throwableReport(e);
            return null;
        }

        StringBuilder sb = new StringBuilder(result.length * 2);
        for (byte aResult : result) {
            // toHexString drops leading zeros, so byte 0x0A alone would give "a"; the added "0"
            // makes it "0a" and keeps every byte at two digits.
            if ((aResult & 0xFF) < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(aResult & 0xFF));
        }
        return sb.toString();
    }
}
