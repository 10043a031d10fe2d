package com.dianping.networklog;

/**
 * Loads a native library for the given class; false when it cannot be loaded.
 */
class LibraryLoader {

    static boolean load(String name, Class<?> cls) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
