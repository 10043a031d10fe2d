/*
 * Static argument checks for the proxy cache that throw standard unchecked exceptions.
 */
package com.dianping.videoview.cache;

/**
 * Argument checks of the proxy cache.
 */
final class Preconditions {

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // The argument is returned so the check can sit inside an assignment.
        return reference;
    }

    static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
