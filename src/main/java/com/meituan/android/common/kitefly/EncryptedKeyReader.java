package com.meituan.android.common.kitefly;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The DES key of the pickup files, encrypted with the private half of PublicKeyReader's pair.
 * Made once per install.
 */
class EncryptedKeyReader {

    static synchronized byte[] getEncryptKey(Context context) throws Exception {
        PublicKeyReader.get(context);
        SharedPreferences sp = context.getSharedPreferences(PublicKeyReader.SP, Context.MODE_PRIVATE);
        String encrypted = sp.getString("des", null);
        if (encrypted == null) {
            byte[] raw = new byte[6];
            new SecureRandom().nextBytes(raw);
            // 8 ASCII characters, as DESUtils takes the key as a string
            String desKey = Base64.encodeToString(raw, Base64.NO_WRAP);
            byte[] privateKey = Base64.decode(sp.getString("private", ""), Base64.NO_WRAP);
            encrypted = Base64.encodeToString(EncryptUtils.encryptByPrivateKey(desKey.getBytes("UTF-8"), privateKey),
                    Base64.NO_WRAP);
            sp.edit().putString("des", encrypted).commit();
        }
        return Base64.decode(encrypted, Base64.NO_WRAP);
    }
}
