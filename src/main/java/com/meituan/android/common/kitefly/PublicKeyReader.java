package com.meituan.android.common.kitefly;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSA key pair of the pickup files. It is made once per install and kept in preferences;
 * the public half reads the DES key (see EncryptedKeyReader).
 */
class PublicKeyReader {
    static final String SP = "kitefly_keys";

    static synchronized PublicKey get(Context context) throws Exception {
        String encoded = context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString("public", null);
        if (encoded == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            encoded = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
            context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit()
                    .putString("public", encoded)
                    .putString("private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
    }
}
