// Verification SDK's callback without a value (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

public interface IEventCallback {
    void onEvent();
}
