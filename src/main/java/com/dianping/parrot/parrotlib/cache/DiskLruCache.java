package com.dianping.parrot.parrotlib.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk LRU cache of the chat kit, handed on to the served com.jakewharton DiskLruCache: entries are
 * files in one folder with a journal, and the least recently used ones are dropped once the folder
 * grows past maxSize. Keys must match [a-z0-9_-]{1,64}.
 */
public final class DiskLruCache {

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.cache = com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize);
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(directory, appVersion, valueCount, maxSize);
    }

    /**
     * Returns null when there is no readable entry for the key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * Returns null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public synchronized boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    /**
     * Deletes every entry and the folder, then opens an empty cache in the same place, so the
     * cache stays usable.
     */
    public synchronized void delete() throws IOException {
        cache.delete();
        cache = com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize);
    }

    public final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

        Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }

        public String getString(int index) throws IOException {
            return snapshot.getString(index);
        }

        public void close() {
            snapshot.close();
        }
    }

    public final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void set(int index, String value) throws IOException {
            editor.set(index, value);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}
