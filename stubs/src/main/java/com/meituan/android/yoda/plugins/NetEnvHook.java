// Verification SDK's environment hook (outside code, written from its callers).
package com.meituan.android.yoda.plugins;

/**
 * The verification environment: 1 prod, 2 staging, 3 dev, 4 test.
 */
public interface NetEnvHook {

    int getNetEnv();
}
