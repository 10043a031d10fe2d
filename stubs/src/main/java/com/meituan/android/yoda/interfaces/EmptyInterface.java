// Verification SDK's marker interface (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

/**
 * Marks a wrapper the SDK installed itself.
 */
public interface EmptyInterface {
}
