/*
 * Wraps a disk LRU cache so that any serializable object can be stored under a string key and read
 * back through Java serialization, using value slot 0 of each entry. The constructor opens the
 * cache once. If opening fails, the field stays null and every method does nothing, returns null
 * or returns false. put and get print and swallow I/O errors, while both clearCache methods pass
 * them to the caller.
 */
package com.dianping.parrot.parrotlib.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class CacheFactory {

    /**
     * Null when the open in the constructor failed; every method checks it before use.
     */
    DiskLruCache cache;

    public CacheFactory(File directory, int appVersion, int valueCount,
                        long maxSize) {

        try {
            cache = DiskLruCache.open(directory,
                    appVersion, valueCount, maxSize);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String url, Object object) {
        if (cache != null)
            try {
                DiskLruCache.Editor editor = cache.edit(url);
                // A null editor means nothing is stored by this call.
                if (editor != null) {
                    boolean written = false;
                    OutputStream os = null;
                    // If serialization throws (for example on a value that is not Serializable),
                    // written stays false, so the finally block closes the stream and aborts the
                    // edit before the exception reaches the outer catch.
                    try {
                        os = editor.newOutputStream(0);
                        ObjectOutputStream outputStream = new ObjectOutputStream(os);
                        outputStream.writeObject(object);
                        outputStream.close();
                        written = true;
                        editor.commit();
                    } finally {
                        if (!written) {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException ignored) {
                                }
                            }
                            editor.abort();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public Object get(String url) {
        Object result = null;
        if (cache != null)
            try {
                DiskLruCache.Snapshot snapshot = cache.get(url);
                if (snapshot != null) {

                    try {
                        InputStream inputStream = snapshot.getInputStream(0);
                        ObjectInputStream ois = new ObjectInputStream(inputStream);
                        // A class that cannot be found at read time lands in the
                        // ClassNotFoundException branch, so the caller gets null just as it would
                        // for a missing key.
                        result = ois.readObject();
                        ois.close();
                    } finally {
                        // The snapshot is closed even when deserialization throws.
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        return result;
    }

    public void clearCache() throws IOException {
        if (cache != null) {
            cache.delete();
        }
    }

    public boolean clearCache(String key) throws IOException {
        if (cache == null)
            return false;
        return cache.remove(key);
    }
}
