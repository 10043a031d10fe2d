// Verification SDK's recyclable object (outside code, written from its callers).
package com.meituan.android.yoda.interfaces;

/**
 * An object that gives back its resources when recycled.
 */
public interface IFinalizer {

    void recycle();

    final class Impl {
        private Impl() {
        }

        /**
         * Recycles obj if it is an IFinalizer; anything else is left alone.
         */
        public static void recycle(Object obj) {
            if (obj instanceof IFinalizer) {
                ((IFinalizer) obj).recycle();
            }
        }
    }
}
