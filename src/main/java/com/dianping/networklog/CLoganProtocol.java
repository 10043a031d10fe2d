/*
 * Java bridge to the native "logan" library, used as a lazily created singleton. A static block
 * loads the library once, and every call first checks that load flag. logan_init sets the
 * initialized flag once the native init returns, whatever its result. logan_open needs that flag
 * and sets opened, which write and flush need. Negative native results and link failures go as
 * status codes to an optional listener.
 */
package com.dianping.networklog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class CLoganProtocol implements LoganProtocolHandler {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile CLoganProtocol instance;
    /**
     * Written only by the static block; stays false when loading throws.
     */
    private static boolean libraryLoaded;
    private boolean initialized;
    private boolean opened;
    /**
     * Write error codes already reported, so each one reaches the listener once.
     */
    private Set<Integer> reportedErrorCodes = Collections.synchronizedSet(new HashSet<Integer>());
    private OnLoganProtocolStatus statusListener;

    static {
        try {
            // LibraryLoader is tried first, and System.loadLibrary only when it returns false. Any
            // Throwable from either, including UnsatisfiedLinkError, leaves libraryLoaded false.
            if (!LibraryLoader.load("logan", CLoganProtocol.class)) {
                System.loadLibrary("logan");
            }
            libraryLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            libraryLoaded = false;
        }
    }

    // Only negative codes are reported; repeated write errors are reported once each
    private void reportStatus(String tag, int errorCode) {
        if (errorCode >= 0) {
            return;
        }
        // With the literal as receiver, endsWith matches tag "clogan_write". Code -4060, the
        // link-failure code from logan_write, skips the once-only check and is reported every
        // time. Example with debug on: native write returns -4010 twice; the first reaches the
        // listener, the second returns at the contains check.
        if (("clogan_write".endsWith(tag)) && (errorCode != -4060)) {
            if (reportedErrorCodes.contains(Integer.valueOf(errorCode))) {
                return;
            }
            reportedErrorCodes.add(Integer.valueOf(errorCode));
        }
        if (statusListener != null) {
            statusListener.loganProtocolStatus(tag, errorCode);
        }
    }

    private native void clogan_debug(boolean debug);

    private native void clogan_flush();

    private native String clogan_getUplaodKey();

    private native int clogan_init(String path, String key, int max_file, String encrypt_key16);

    private native int clogan_open(String path);

    private native int clogan_write(int logan_type, String logan_log, long length, long time, String threadName, long logTime, int isMainThread, String trId);

    public static boolean isLoaded() {
        return libraryLoaded;
    }

    public static CLoganProtocol getInstance() {
        if (instance == null) {
            synchronized (CLoganProtocol.class) {
                if (instance == null) {
                    instance = new CLoganProtocol();
                }
            }
        }
        return instance;
    }

    @Override
    public void logan_init(String path, String key, int max_file, String encrypt_key16) {
        // Later calls do nothing, even when the first native init returned an error code.
        if (initialized) {
            return;
        }
        if (!libraryLoaded) {
            reportStatus("logan_loadso", -5020);
            return;
        }
        try {
            int result = clogan_init(path, key, max_file, encrypt_key16);
            // Set before the result is reported, so an error code from native init still counts as
            // initialized.
            initialized = true;
            reportStatus("clogan_init", result);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            reportStatus("clogan_init", -1060);
        }
    }

    @Override
    public void logan_open(String path) {
        if (!initialized||!libraryLoaded) {
            return;
        }
        try {
            int result = clogan_open(path);
            opened = true;
            reportStatus("clogan_open", result);
        } catch (UnsatisfiedLinkError e1) {
            e1.printStackTrace();
            reportStatus("clogan_open", -2070);
        }
    }

    @Override
    public void logan_write(int logan_type, String logan_log, long length, long time, String threadName, long logTime, boolean isMainThread, String trId) {
        if (!opened||!libraryLoaded) {
            return;
        }
        // The native side takes an int flag: 1 for the main thread, 0 otherwise.
        int i = 0;
        if (isMainThread) {
            i = 1;
        }
        try {
            int result = clogan_write(logan_type, logan_log, length, time, threadName, logTime, i, trId);
            // Result -4010 is passed on only when Logan.debug is set. Other results always go to
            // reportStatus, which drops non-negative ones.
            if ((result != -4010) || (Logan.debug)) {
                reportStatus("clogan_write", result);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            reportStatus("clogan_write", -4060);
        }
    }

    @Override
    public void logan_flush() {
        if (!opened||!libraryLoaded) {
            return;
        }
        try {
            clogan_flush();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public String logan_getUploadKey() {
        // Stays empty when the library is not loaded or the native call fails to link.
        String str = "";
        if (!libraryLoaded) {
            return str;
        }
        try {
            str = clogan_getUplaodKey();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            reportStatus("logan_getUploadKey", -6020);
        }
        return str;
    }

    @Override
    public void logan_setDebug(boolean debug) {
        // Toggling debug needs only init, not open.
        if (!initialized||!libraryLoaded) {
            return;
        }
        try {
            clogan_debug(debug);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnLoganProtocolStatus(OnLoganProtocolStatus e) {
        this.statusListener = e;
    }
}
