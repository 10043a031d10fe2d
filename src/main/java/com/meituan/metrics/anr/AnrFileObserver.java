package com.meituan.metrics.anr;

import android.os.FileObserver;

/**
 * Watches the system's ANR traces (a file or its folder) and tells the watchdog when one is
 * written.
 */
public class AnrFileObserver extends FileObserver {
    private final AnrWatchDog watchDog;
    private final String path;

    public AnrFileObserver(AnrWatchDog watchDog, String path, int mask) {
        super(path, mask);
        this.watchDog = watchDog;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String file) {
        if (watchDog == null) return;
        watchDog.onTraceFileWritten(file == null ? path : path + "/" + file);
    }
}
