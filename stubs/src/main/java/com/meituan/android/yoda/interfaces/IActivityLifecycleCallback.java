// Verification SDK's activity lifecycle callback (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

public interface IActivityLifecycleCallback {
}
