/*
 * Both helpers build an RSA key from encoded bytes and run a single RSA/ECB/PKCS1Padding cipher
 * pass over the data; EncryptedKeyReader uses the private-key half to encrypt the pickup files'
 * DES key.
 */
package com.meituan.android.common.kitefly;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers for the pickup files' key.
 */
class EncryptUtils {
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * publicKey must be X.509-encoded, and data must be one block encrypted with the matching
     * private key, or doFinal throws.
     */
    static byte[] decryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * privateKey must be PKCS#8-encoded, and data must fit in one padded RSA block, as the 8-byte
     * DES key does.
     */
    static byte[] encryptByPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
