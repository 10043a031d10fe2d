// Verification SDK's activity-to-fragment messenger (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

/**
 * Receives the country code picked on the country list.
 */
public interface IActivityMessenger {
    void setCountryCode(String[] data);
}
