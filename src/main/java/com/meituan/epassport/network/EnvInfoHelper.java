package com.meituan.epassport.network;

/**
 * The sign-in environments EPassportSDK.setEnv picks from, by index: the host of the sign-in API
 * and the matching Yoda environment (3 dev, 4 test, 2 staging, 1 prod). Only the last one,
 * production, is reached over https.
 */
public class EnvInfoHelper {

    public static final String[] hostArr = new String[]{
            "dev-auth.example",
            "test-auth.example",
            "stage-auth.example",
            "ppe-auth.example",
            "auth.example"
    };

    public static final int[] yodaEnvArr = new int[]{3, 4, 2, 2, 1};
}
