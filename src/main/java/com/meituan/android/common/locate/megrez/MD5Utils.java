/*
 * Computes a file's MD5 as a 32-digit lowercase hex string and compares it with an expected value;
 * each failure path gives null or false instead of throwing.
 */
package com.meituan.android.common.locate.megrez;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Utils {

    /**
     * True only when both inputs are present, the file can be hashed and the hashes match ignoring
     * case, so an uppercase expected value still matches.
     */
    public static boolean checkMD5(String md5, File file2Check) {
        if (TextUtils.isEmpty(md5) || file2Check == null) {
            return false;
        }
        String md5FrmFile = calculateMD5(file2Check);
        return md5FrmFile != null && md5FrmFile.equalsIgnoreCase(md5);
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.log(e);
            return null;
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        if (digest == null) {
            return null;
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            LogUtils.log(e);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        if (fis == null) {
            return null;
        }
        byte[] buffer = new byte[8192];
        int len = 0;
        try {
            while ((len = fis.read(buffer)) > 0) {
                //该对象通过使用 update（）方法处理数据
                digest.update(buffer, 0, len);
            }
            //对于给定数量的更新数据，digest 方法只能被调用一次。在调用 digest 之后，MessageDigest 对象被重新设置成其初始状态。
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the digest positive, so toString(16) has no minus sign. It does drop
            // leading zeros: a digest starting with 0x0a gives 31 digits, and the padding below
            // restores the leading 0.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }
}
