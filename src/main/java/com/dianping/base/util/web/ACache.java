package com.dianping.base.util.web;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache of strings for web pages, one file a key in the app's cache folder. A value
 * saved with a lifetime carries date info in front: "<saved at, ms>-<lifetime, s> ". getAsString
 * returns the stored text as it is; clearDateInfo strips the date info and isDue tells whether
 * the lifetime has passed.
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char SEPARATOR = ' ';
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        write(file(key), value);
    }

    /** Stores the value to expire saveTime seconds from now. */
    public void put(String key, String value, int saveTime) {
        put(key, System.currentTimeMillis() + "-" + saveTime + SEPARATOR + value);
    }

    /** The stored text, date info included; null when there is none. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The text without its date info; text without date info is returned as it is. */
    public String clearDateInfo(String value) {
        if (dateInfo(value) != null) {
            return value.substring(value.indexOf(SEPARATOR) + 1);
        }
        return value;
    }

    /** Whether the text carries date info whose lifetime has passed. */
    public boolean isDue(String value) {
        long[] info = dateInfo(value);
        return info != null && System.currentTimeMillis() > info[0] + info[1] * 1000L;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** {saved at, lifetime} from the text's date info, or null when it has none. */
    private static long[] dateInfo(String value) {
        if (value == null) {
            return null;
        }
        int separator = value.indexOf(SEPARATOR);
        int dash = value.indexOf('-');
        if (separator < 0 || dash <= 0 || dash > separator) {
            return null;
        }
        try {
            return new long[]{Long.parseLong(value.substring(0, dash)), Long.parseLong(value.substring(dash + 1, separator))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void write(File file, String value) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value == null ? new byte[0] : value.getBytes(UTF8));
        } catch (IOException e) {
            file.delete();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
