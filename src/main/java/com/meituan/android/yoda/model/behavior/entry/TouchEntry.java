/*
 * Holds one sampled touch-move point (x, y, finger count and a caller-supplied relative timestamp)
 * in instances pooled with capacity 60. obtain reuses or builds, recycle zeroes the fields and
 * returns the instance to the pool, and toString prints "(x,y,fingerCount,time)".
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * 触摸事件MOVE
 */

@SuppressWarnings("unused")
public class TouchEntry implements IFinalizer {

    private static CachePool<TouchEntry> sTouchEntryPool = new CachePool<>(60);

    private float x;

    private float y;

    private int fingerCount;

    private long relativeTimeStamp = 0;

    private StringBuilder mString = new StringBuilder();

    private TouchEntry(float x, float y, int fingerCount, long relativeTimeStamp) {
        this.x = x;
        this.y = y;
        this.fingerCount = fingerCount;
        this.relativeTimeStamp = relativeTimeStamp;
    }

    /**
     * 传入相对时间
     */
    public static TouchEntry obtain(float x, float y, int fingerCount, long relativeTimeStamp) {
        // Null means no idle instance; otherwise all four fields are overwritten.
        TouchEntry entry = sTouchEntryPool.acquire();
        if (entry == null) {
            entry = new TouchEntry(x, y, fingerCount, relativeTimeStamp);
        } else {
            entry.x = x;
            entry.y = y;
            entry.fingerCount = fingerCount;
            entry.relativeTimeStamp = relativeTimeStamp;
        }
        return entry;
    }

    @Override
    public String toString() {
        // Reset before appending because the same builder serves every call.
        mString.delete(0, mString.length());
        return mString.append("(").append(x).append(",")
                .append(y).append(",")
                .append(fingerCount).append(",")
                .append(relativeTimeStamp).append(")").toString();
    }

    @Override
    public void recycle() {
        x = 0f;
        y = 0f;
        fingerCount = 0;
        relativeTimeStamp = 0L;
        mString.delete(0, mString.length());
        // The caller must not use the entry after this, as obtain may return it for another event.
        sTouchEntryPool.add(this);
    }

    public static void clearCache() {
        // Delegates to the pool's own recycle; entries currently held by callers are not touched
        // here.
        sTouchEntryPool.recycle();
    }
}
