/*
 * Stores raw bytes, or a DPObject in its toByteArray form, as one file per key in a folder under
 * the app's internal cache dir, and reads them back into a DPObject. The first getInstance call
 * builds the singleton. get, put(byte[]) and remove lock on it, so their reads and writes don't
 * overlap. Keys are used directly as file names.
 */
package com.dianping.utils;

import android.content.Context;

import com.dianping.archive.DPObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps encoded DPObjects as files under the app's cache folder, one file a key.
 */
public class DPObjectCacheUtils {
    private static DPObjectCacheUtils sInstance;

    private final File dir;

    private DPObjectCacheUtils(Context context) {
        // Uses the application context so the singleton holds no activity; a failed mkdirs here is
        // retried by put.
        dir = new File(context.getApplicationContext().getCacheDir(), "dpobject_cache");
        dir.mkdirs();
    }

    public static synchronized DPObjectCacheUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DPObjectCacheUtils(context);
        }
        return sInstance;
    }

    private File file(String key) {
        return new File(dir, key);
    }

    public boolean constains(String key) {
        // A null key gives false, and a directory of that name does not count as an entry.
        return key != null && file(key).isFile();
    }

    /** Returns the object stored under key, or null when there is none or it can't be read. */
    public synchronized DPObject get(String key) {
        if (!constains(key)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file(key));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            // An empty file is treated as missing; any exception while reading or building the
            // object is caught below and also gives null.
            return data.length == 0 ? null : new DPObject(data, 0, data.length);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public void put(DPObject object, String key) {
        // Putting null removes the key, so a later get returns null.
        if (object == null) {
            remove(key);
        } else {
            put(object.toByteArray(), key);
        }
    }

    public synchronized void put(byte[] data, String key) {
        if (key == null || data == null) {
            return;
        }
        // Recreates the folder in case the cache was cleared after construction.
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(data);
        } catch (IOException e) {
            // A failed write deletes the partial file, so get won't decode truncated data.
            file(key).delete();
        } finally {
            close(out);
        }
    }

    public synchronized void remove(String key) {
        if (key != null) {
            file(key).delete();
        }
    }

    /**
     * Errors on close are ignored, so they never replace the method's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
