// Stand-in for the snare crash SDK's default strategy: reports a crash unless the same one was reported in the last minute.
package com.meituan.snare;

import android.support.annotation.NonNull;

public class DefaultStrategy implements Strategy {
    private static final long SAME_CRASH_GAP = 60 * 1000L;
    private String lastCrash;
    private long lastTime;

    public DefaultStrategy() {
    }

    @Override
    public synchronized boolean needReport(int exceptionType, Thread thread, Throwable th,
            @NonNull ExceptionHandler exceptionHandler) {
        String key = exceptionType + ":" + (th == null ? "" : String.valueOf(th.getMessage()) + th.getClass().getName());
        long now = System.currentTimeMillis();
        if (key.equals(lastCrash) && now - lastTime < SAME_CRASH_GAP) {
            return false;
        }
        lastCrash = key;
        lastTime = now;
        return true;
    }
}
