// Stand-in for the vendored disk LRU cache library: entries as files in one folder, oldest read dropped first.
package com.dianping.babel.cache.disklrucache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each entry of a key is valueCount values, value i in the file "key.i". An edit writes "key.i.tmp"
 * files and commit renames them, so a reader sees whole entries only. Reading an entry marks it
 * used; when the files pass maxSize the least recently used entries go. A folder written by another
 * app version is emptied on open.
 */
public final class DiskLruCache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String VERSION_FILE = "version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        if (!version.equals(readFile(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            writeFile(versionFile, version.getBytes(UTF8));
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * The entry of the key, or null when it has none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, key + "." + i);
            if (!files[i].isFile()) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            f.setLastModified(now);
        }
        return new Snapshot(files);
    }

    /**
     * An editor for the key's entry, or null while another edit of it is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File f = new File(directory, key + "." + i);
            if (f.isFile()) {
                if (!f.delete()) {
                    throw new IOException("failed to delete " + f);
                }
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Removes the folder and all its entries; the cache is not used after this.
     */
    public synchronized void delete() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    throw new IOException("failed to delete " + f);
                }
            }
        }
        directory.delete();
        editing.clear();
    }

    private synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        List<File> values = new ArrayList<File>();
        for (File f : files) {
            if (!f.getName().equals(VERSION_FILE) && !f.getName().endsWith(".tmp")) {
                values.add(f);
                size += f.length();
            }
        }
        if (size <= maxSize) {
            return;
        }
        File[] byAge = values.toArray(new File[values.size()]);
        Arrays.sort(byAge, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : byAge) {
            if (size <= maxSize) {
                break;
            }
            String name = f.getName();
            String key = name.substring(0, name.lastIndexOf('.'));
            for (int i = 0; i < valueCount; i++) {
                File value = new File(directory, key + "." + i);
                size -= value.length();
                value.delete();
            }
        }
    }

    private static String readFile(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * The values of an entry as they were when it was read.
     */
    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public String getString(int index) throws IOException {
            return readFile(files[index]);
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(files[index]);
        }
    }

    /**
     * Writes the values of an entry; commit makes them visible, all at once.
     */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        private File tmp(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }

        public void set(int index, String value) throws IOException {
            writeFile(tmp(index), (value == null ? "" : value).getBytes(UTF8));
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(tmp(index));
        }

        /**
         * Values never written are kept from the entry before, or left empty for a new entry.
         */
        public void commit() throws IOException {
            try {
                for (int i = 0; i < valueCount; i++) {
                    File tmp = tmp(i);
                    File value = new File(directory, key + "." + i);
                    if (tmp.isFile()) {
                        value.delete();
                        if (!tmp.renameTo(value)) {
                            throw new IOException("failed to commit " + value);
                        }
                    } else if (!value.isFile()) {
                        writeFile(value, new byte[0]);
                    }
                }
            } finally {
                synchronized (DiskLruCache.this) {
                    editing.remove(key);
                }
            }
            trimToSize();
        }

        /**
         * Drops the values written so far; the entry stays as it was and the key can be edited again.
         */
        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                tmp(i).delete();
            }
            synchronized (DiskLruCache.this) {
                editing.remove(key);
            }
        }
    }
}
