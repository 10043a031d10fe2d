/*
 * Both public methods build a fresh cipher through cipher(), so no cipher state is shared between
 * calls or threads.
 */
package com.meituan.epassport.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the token and passwords kept in SharedPreferences. The text is encrypted with
 * AES/CBC/PKCS5Padding and stored as Base64; both methods return null when they fail.
 */
public class AESUtil {

    /**
     * The 16-byte key of the stored values.
     */
    public static final String key = "epassport.store!";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String source) {
        // A null source gives null, but an empty source is still encrypted.
        if (TextUtils.isEmpty(key) || source == null) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line; decrypt must decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(source.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            EpassportPrint.e("AESUtil", "encrypt failed", e);
            return null;
        }
    }

    public static String decrypt(String key, String encrypted) {
        // Unlike encrypt, an empty input also returns null here.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            EpassportPrint.e("AESUtil", "decrypt failed", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key text is cut or zero-padded to 16 bytes, giving AES-128. A 20-byte key keeps its
        // first 16 bytes, and a 3-byte key gets 13 zero bytes after it.
        byte[] keyBytes = new byte[16];
        byte[] raw = key.getBytes(UTF8);
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The same 16 bytes serve as key and IV. Changing how either is derived would make values
        // stored earlier impossible to decrypt.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
