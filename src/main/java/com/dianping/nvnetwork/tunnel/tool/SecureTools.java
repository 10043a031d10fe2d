package com.dianping.nvnetwork.tunnel.tool;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA and Base64 helpers of the tunnel encryption.
 */
public class SecureTools {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A new 1024-bit RSA pair as Base64 text: [0] the public key, [1] the private key (PKCS#8).
     */
    public static String[] getRSAKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{
                encryptBASE64(pair.getPublic().getEncoded()),
                encryptBASE64(pair.getPrivate().getEncoded())
        };
    }

    public static String encryptBASE64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decryptBASE64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Decrypts RSA/ECB/PKCS1 data with a PKCS#8 private key.
     */
    public static byte[] decryptDataByPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
