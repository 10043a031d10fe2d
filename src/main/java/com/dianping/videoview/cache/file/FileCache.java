/*
 * Stores one video's bytes in a file of the source's length, written at any offsets, and tracks
 * the ranges present in a FileCacheIndex. If a ".done" marker exists, the constructor opens the
 * file read-only as fully indexed; otherwise it reloads the ".index" file when present. append
 * writes bytes and records their range, and complete writes the marker and deletes the index.
 * close saves the index of an unfinished cache so that a later instance resumes from it. All
 * seeking methods share one RandomAccessFile and are synchronized.
 */
package com.dianping.videoview.cache.file;

import android.os.Parcel;

import com.dianping.videoview.cache.ProxyCacheException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cached bytes of one video: a file of the source's length, filled in at any offsets, with a
 * {@link FileCacheIndex} of the parts present, kept beside it (".index") so a later play goes on
 * where this one stopped. When every byte is there the file is marked complete (".done").
 */
public class FileCache {

    public final File file;
    private final File indexFile;
    private final File doneFile;
    private final int sourceLength;
    private FileCacheIndex fileCacheIndex;
    private RandomAccessFile dataFile;
    private boolean completed;

    public FileCache(File file, int sourceLength) throws ProxyCacheException {
        this.file = file;
        this.sourceLength = sourceLength;
        this.indexFile = new File(file.getPath() + ".index");
        this.doneFile = new File(file.getPath() + ".done");
        try {
            File directory = file.getParentFile();
            if (directory != null) {
                directory.mkdirs();
            }
            // Both the marker and the data file are required; a marker without its data file
            // starts a fresh cache.
            completed = doneFile.exists() && file.exists();
            // Mode "rw" creates the file if it is missing.
            dataFile = new RandomAccessFile(file, completed ? "r" : "rw");
            if (completed) {
                fileCacheIndex = new FileCacheIndex(sourceLength);
                // A completed file gets one interval from 0 to sourceLength - 1, for example
                // 0..9999 for a length of 10000.
                fileCacheIndex.append(new FileCacheIndex.Interval(0, sourceLength - 1));
            } else {
                fileCacheIndex = readIndex();
                if (fileCacheIndex == null) {
                    // A missing or unreadable index starts empty, so bytes already in the file
                    // count as absent and are fetched again.
                    fileCacheIndex = new FileCacheIndex(sourceLength);
                }
            }
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    public static boolean isCached(File file) {
        return new File(file.getPath() + ".done").exists() && file.exists();
    }

    public FileCacheIndex getFileCacheIndex() {
        return fileCacheIndex;
    }

    public int getSourceLength() {
        return sourceLength;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public boolean isIndexCompleted() {
        return fileCacheIndex.isCompleted();
    }

    public boolean isAvailable(int offset, int length) {
        // A completed cache answers true for any range without consulting the index.
        return completed || fileCacheIndex.isIntervalAvailable(offset, length);
    }

    public synchronized int read(byte[] buffer, int offset, int length) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            // Returns the number of bytes read, which can be less than length near the end, or -1
            // past the end.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    public synchronized void append(int offset, byte[] data, int length) throws ProxyCacheException {
        if (completed) {
            // A completed file is open read-only, so writes are dropped rather than attempted.
            return;
        }
        try {
            dataFile.seek(offset);
            dataFile.write(data, 0, length);
            // Interval ends are inclusive: 100 bytes written at offset 200 record 200..299.
            fileCacheIndex.append(new FileCacheIndex.Interval(offset, offset + length - 1));
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing " + length + " bytes at " + offset + " to " + file, e);
        }
    }

    public synchronized void complete() throws ProxyCacheException {
        if (completed) {
            return;
        }
        try {
            new FileOutputStream(doneFile).close();
            // Once the marker exists the index is not needed, because the constructor builds a
            // full index for completed files.
            indexFile.delete();
            completed = true;
        } catch (IOException e) {
            throw new ProxyCacheException("Error completing cache " + file, e);
        }
    }

    public synchronized void close() throws ProxyCacheException {
        try {
            try {
                if (!completed) {
                    writeIndex();
                }
            } finally {
                // The data file is closed even when saving the index throws.
                dataFile.close();
            }
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    private FileCacheIndex readIndex() {
        if (!indexFile.exists() || !file.exists()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The index file is read whole into memory; any failure makes readIndex return null,
            // so the constructor falls back to an empty index.
            byte[] bytes = new byte[(int) indexFile.length()];
            FileInputStream in = new FileInputStream(indexFile);
            try {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            // The bytes are loaded back into a Parcel and read through FileCacheIndex.CREATOR,
            // which reverses writeIndex.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return FileCacheIndex.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private void writeIndex() throws IOException {
        Parcel parcel = Parcel.obtain();
        try {
            // The marshalled Parcel bytes form the whole index file, which is overwritten on each
            // close of an unfinished cache.
            fileCacheIndex.writeToParcel(parcel, 0);
            FileOutputStream out = new FileOutputStream(indexFile);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } finally {
            parcel.recycle();
        }
    }
}
