// Stand-in for the vendor DPCache library: a key-value cache by category, in files under the app's cache folder and in memory.
package com.dianping.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each category (null for the default one) is a folder of dpcache/ in the app's cache folder, each
 * key a file in it named by the key's MD5. A file holds the value alone: raw bytes, a string's UTF-8
 * bytes, a marshalled Parcel for a Parcelable, or Java serialization for a Serializable. The
 * file's modification time is when it was stored.
 * <p>
 * The long argument of every call ("cacheType") is how many milliseconds a value stays valid; an
 * older value reads as missing. The boolean of put says to keep the value in memory only, for this
 * process; reads look in memory first.
 */
public class DPCache {

    private static volatile DPCache instance;

    private final File root;
    private final Map<String, Entry> memory = new ConcurrentHashMap<String, Entry>();
    private final Set<String> ignoreCategoriesWhileClearExpired = new HashSet<String>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A daemon thread: a pending read does not keep the process alive.
            Thread t = new Thread(r, "dpcache");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnGetListener<T> {
        void onGetFinish(String key, T value);
    }

    private static class Entry {
        final Object value;
        final long time;

        Entry(Object value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    private DPCache(Context context) {
        root = new File(context.getCacheDir(), "dpcache");
    }

    /**
     * Must come before getInstance; later calls keep the first folder.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DPCache.class) {
                if (instance == null) {
                    instance = new DPCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
    }

    public static DPCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DPCache.init(context) has not been called");
        }
        return instance;
    }

    // ---- put ----

    public boolean put(String key, String category, byte[] value, long cacheType) {
        return put(key, category, value, cacheType, false);
    }

    public boolean put(String key, String category, byte[] value, long cacheType, boolean memoryOnly) {
        return store(key, category, value, value, memoryOnly);
    }

    public boolean put(String key, String category, String value, long cacheType, boolean memoryOnly) {
        return store(key, category, value, value == null ? null : utf8(value), memoryOnly);
    }

    public boolean put(String key, String category, Parcelable value, long cacheType) {
        return put(key, category, value, cacheType, false);
    }

    public boolean put(String key, String category, Parcelable value, long cacheType, boolean memoryOnly) {
        byte[] bytes = null;
        if (value != null && !memoryOnly) {
            Parcel parcel = Parcel.obtain();
            value.writeToParcel(parcel, 0);
            bytes = parcel.marshall();
            parcel.recycle();
        }
        return store(key, category, value, bytes, memoryOnly);
    }

    public boolean put(String key, String category, Serializable value, long cacheType, boolean memoryOnly) {
        byte[] bytes = null;
        if (value != null && !memoryOnly) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(value);
                oos.close();
                bytes = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return store(key, category, value, bytes, memoryOnly);
    }

    private boolean store(String key, String category, Object value, byte[] bytes, boolean memoryOnly) {
        if (key == null || value == null) {
            return false;
        }
        if (memoryOnly) {
            memory.put(memoryKey(key, category), new Entry(value, System.currentTimeMillis()));
            return true;
        }
        memory.remove(memoryKey(key, category));
        File file = file(key, category);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return tmp.renameTo(file) || (file.delete() && tmp.renameTo(file));
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }

    // ---- get ----

    public byte[] getBytes(String key, String category, long cacheType) {
        Object mem = fromMemory(key, category, cacheType);
        if (mem instanceof byte[]) {
            return (byte[]) mem;
        }
        return read(key, category, cacheType);
    }

    /**
     * Reads in the background; the listener is called on the main thread, with null for a miss.
     */
    public void getBytes(final String key, final String category, final long cacheType, final OnGetListener<byte[]> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] value = getBytes(key, category, cacheType);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetFinish(key, value);
                        }
                    });
                }
            }
        });
    }

    public String getString(String key, String category, long cacheType, boolean memoryOnly) {
        Object mem = fromMemory(key, category, cacheType);
        if (mem instanceof String || memoryOnly) {
            return mem instanceof String ? (String) mem : null;
        }
        byte[] bytes = read(key, category, cacheType);
        return bytes == null ? null : new String(bytes, java.nio.charset.Charset.forName("UTF-8"));
    }

    public <T> T getParcelable(String key, String category, long cacheType, Parcelable.Creator<T> creator) {
        return getParcelable(key, category, cacheType, false, creator);
    }

    public <T> T getParcelable(String key, String category, long cacheType, boolean memoryOnly, Parcelable.Creator<T> creator) {
        Object mem = fromMemory(key, category, cacheType);
        if (mem != null || memoryOnly) {
            return (T) mem;
        }
        byte[] bytes = read(key, category, cacheType);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public Object getSerializable(String key, String category, long cacheType) {
        Object mem = fromMemory(key, category, cacheType);
        if (mem != null) {
            return mem;
        }
        byte[] bytes = read(key, category, cacheType);
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file of a valid stored value, or null.
     */
    public String getCachedFilePath(String key, String category, long cacheType) {
        File file = file(key, category);
        return isValid(file, cacheType) ? file.getAbsolutePath() : null;
    }

    public boolean diskContainsKey(String key, String category, long cacheType) {
        return isValid(file(key, category), cacheType);
    }

    /**
     * The files of the category's valid stored values.
     */
    public List<File> getFilesByCategory(String category, long cacheType) {
        List<File> list = new ArrayList<File>();
        File[] files = dir(category).listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().endsWith(".tmp") && isValid(f, cacheType)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    // ---- remove ----

    public boolean remove(String key, String category) {
        boolean inMemory = memory.remove(memoryKey(key, category)) != null;
        File file = file(key, category);
        return (file.exists() && file.delete()) || inMemory;
    }

    public boolean remove(String key, String category, long cacheType) {
        return remove(key, category);
    }

    public void clearByCategory(String category) {
        clearByCategory(category, false, true);
    }

    /**
     * @param onlyExpired  true drops only the values older than a day
     * @param includesDisk false clears the memory only
     */
    public void clearByCategory(String category, boolean onlyExpired, boolean includesDisk) {
        String prefix = (category == null ? "" : category) + "/";
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        for (Iterator<Map.Entry<String, Entry>> it = memory.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Entry> e = it.next();
            if (e.getKey().startsWith(prefix) && (!onlyExpired || e.getValue().time < dayAgo)) {
                it.remove();
            }
        }
        if (includesDisk) {
            File[] files = dir(category).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!onlyExpired || f.lastModified() < dayAgo) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * The category is kept when expired values are cleared.
     */
    public void addIgnoreCategoryWhileClearExpiredCache(String category) {
        synchronized (ignoreCategoriesWhileClearExpired) {
            ignoreCategoriesWhileClearExpired.add(category);
        }
    }

    // ---- internals ----

    private Object fromMemory(String key, String category, long cacheType) {
        Entry e = memory.get(memoryKey(key, category));
        if (e == null) {
            return null;
        }
        if (System.currentTimeMillis() - e.time > cacheType) {
            memory.remove(memoryKey(key, category));
            return null;
        }
        return e.value;
    }

    private byte[] read(String key, String category, long cacheType) {
        File file = file(key, category);
        if (!isValid(file, cacheType)) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isValid(File file, long cacheType) {
        if (!file.isFile()) {
            return false;
        }
        long age = System.currentTimeMillis() - file.lastModified();
        return age <= cacheType;
    }

    private File dir(String category) {
        return new File(root, category == null ? "default" : "c_" + md5(category));
    }

    private File file(String key, String category) {
        return new File(dir(category), md5(key));
    }

    private static String memoryKey(String key, String category) {
        return (category == null ? "" : category) + "/" + key;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(java.nio.charset.Charset.forName("UTF-8"));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(utf8(s));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
