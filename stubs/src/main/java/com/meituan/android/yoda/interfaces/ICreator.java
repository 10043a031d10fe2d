// Verification SDK's lazy factory (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

/**
 * Builds the target on demand; tag and type name it where it is shown.
 */
public interface ICreator<T> {
    T getTarget();

    default String getTag() {
        return null;
    }

    default int getType() {
        return 0;
    }
}
