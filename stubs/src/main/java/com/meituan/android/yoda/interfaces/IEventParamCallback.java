// Verification SDK's callback with a value (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

public interface IEventParamCallback<T> {
    void onEvent(T data);
}
