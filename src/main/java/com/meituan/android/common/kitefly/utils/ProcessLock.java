package com.meituan.android.common.kitefly.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A lock shared by every process of the app (a file lock) and by the threads of one process.
 * lock() blocks until it is held and may be taken again by the thread that holds it; each lock()
 * is ended by one close(), and the last close() releases it.
 */
public class ProcessLock {
    private static final Object THREAD_LOCK = new Object();
    private static Thread sOwner;
    private static int sHolds;
    private static RandomAccessFile sFile;
    private static FileLock sFileLock;

    private boolean closed;

    private ProcessLock() {
    }

    public static ProcessLock lock(Context context) throws IOException {
        Thread me = Thread.currentThread();
        synchronized (THREAD_LOCK) {
            while (sOwner != null && sOwner != me) {
                try {
                    THREAD_LOCK.wait();
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
            if (sOwner == me) {
                sHolds++;
                return new ProcessLock();
            }
            sOwner = me;
            sHolds = 1;
        }
        try {
            File dir = new File(context.getCacheDir(), "kitefly");
            dir.mkdirs();
            RandomAccessFile file = new RandomAccessFile(new File(dir, "process.lock"), "rw");
            sFile = file;
            sFileLock = file.getChannel().lock();
            return new ProcessLock();
        } catch (IOException | RuntimeException e) {
            releaseAll();
            throw e;
        }
    }

    public void close() {
        if (closed) return;
        closed = true;
        synchronized (THREAD_LOCK) {
            if (--sHolds > 0) return;
        }
        releaseAll();
    }

    private static void releaseAll() {
        try {
            if (sFileLock != null) sFileLock.release();
        } catch (IOException ignored) {
        }
        try {
            if (sFile != null) sFile.close();
        } catch (IOException ignored) {
        }
        sFileLock = null;
        sFile = null;
        synchronized (THREAD_LOCK) {
            sOwner = null;
            sHolds = 0;
            THREAD_LOCK.notifyAll();
        }
    }
}
