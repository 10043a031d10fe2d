// Stand-in for the MTGuard cipher: the JDK's RSA and AES instead of the native library.
package com.meituan.android.common.encryption;

import android.content.Context;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptProcessor {

    /**
     * algorithm: a JCE transformation such as "RSA/ECB/PKCS1Padding"; publicKey: X.509 bytes.
     */
    public static byte[] encrypt(byte[] data, byte[] publicKey, String algorithm) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        return run(Cipher.ENCRYPT_MODE, key, data, algorithm, "RSA/ECB/PKCS1Padding");
    }

    /**
     * privateKey: PKCS#8 bytes.
     */
    public static byte[] decrypt(byte[] data, byte[] privateKey, String algorithm) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        return run(Cipher.DECRYPT_MODE, key, data, algorithm, "RSA/ECB/PKCS1Padding");
    }

    public static byte[] encryptAES(Context context, byte[] data, byte[] secretKey, String algorithm) throws Exception {
        return run(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"), data, algorithm, "AES/ECB/PKCS5Padding");
    }

    public static byte[] decryptAES(Context context, byte[] data, byte[] secretKey, String algorithm) throws Exception {
        return run(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), data, algorithm, "AES/ECB/PKCS5Padding");
    }

    private static byte[] run(int mode, Key key, byte[] data, String algorithm, String fallback) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm == null || algorithm.isEmpty() ? fallback : algorithm);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
