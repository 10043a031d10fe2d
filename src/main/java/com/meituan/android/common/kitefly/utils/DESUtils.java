/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The key is the first 8 bytes of strKey in the platform default charset, and the
 * same 8 bytes serve as the IV. Errors are printed, not thrown. encrypt then returns "" and
 * decryptS2B returns null, which decrypt turns into "".
 */
package com.meituan.android.common.kitefly.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密解密工具
 */
public class DESUtils
{
    public static String encrypt(String strMing, String strKey)
    {
        byte[] byteMi = null;
        byte[] byteMing = null;
        String strMi = "";
        Key mKey = null;
        DESKeySpec mKeySpec = null;
        try
        {
            // DESKeySpec uses the first 8 bytes; a shorter key throws here, leaving mKeySpec null
            // so the later cipher step fails and yields null.
            mKeySpec = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory mKeyFactory = SecretKeyFactory.getInstance("DES");
            mKey = mKeyFactory.generateSecret(mKeySpec);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            byteMing = strMing.getBytes("UTF8");
            byteMi = encryptByte(byteMing, mKey, mKeySpec);
            // If byteMi is null the encode throws and the catch keeps strMi as "". Base64.DEFAULT
            // inserts line breaks, which decode accepts.
            strMi = Base64.encodeToString(byteMi, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strMi;
    }

    private static byte[] encryptByte(byte[] byteS, Key mKey, DESKeySpec mKeySpec)
    {
        byte[] byteFina = null;
        Cipher cipher;
        try
        {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Both directions must derive the IV the same way, from the key bytes, or decryption
            // of the first block fails.
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(mKeySpec.getKey()));
            byteFina = cipher.doFinal(byteS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteFina;
    }

    public static String decrypt(String strMi, String strKey)
    {
        final byte[] byteMing = decryptS2B(strMi, strKey);
        if (byteMing == null)
        {
            return "";
        }
        // Decodes with the platform default charset, while encrypt encodes the plaintext as UTF-8.
        return new String(byteMing);
    }

    public static byte[] decryptS2B(String strMi, String strKey)
    {
        byte[] byteMi = null;
        byte[] byteMing = null;
        Key mKey = null;
        DESKeySpec mKeySpec = null;
        try
        {
            mKeySpec = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory mKeyFactory = SecretKeyFactory.getInstance("DES");
            mKey = mKeyFactory.generateSecret(mKeySpec);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            byteMi = Base64.decode(strMi.getBytes("UTF-8"), Base64.DEFAULT);
            byteMing = decryptByte(byteMi, mKey, mKeySpec);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteMing;
    }

    private static byte[] decryptByte(byte[] byteD, Key mKey, DESKeySpec mKeySpec)
    {
        byte[] byteFina = null;
        Cipher cipher;
        try
        {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(mKeySpec.getKey()));
            byteFina = cipher.doFinal(byteD);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteFina;
    }

    private static final String ALGORITHM = "DES/CBC/PKCS5Padding";
}
