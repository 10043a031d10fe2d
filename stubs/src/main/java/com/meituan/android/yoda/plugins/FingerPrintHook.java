// Verification SDK's device fingerprint hook (outside code, written from its callers).
package com.meituan.android.yoda.plugins;

/**
 * Gives the fingerprint each verification request carries.
 */
public interface FingerPrintHook {

    String requestfingerPrint();
}
