/*
 * Holds one accelerometer reading (three axis values plus a relative timestamp) in pooled
 * instances. obtain either reuses an instance taken from a shared pool of capacity 60 or builds a
 * new one. recycle zeroes the fields and hands the instance back, and clearCache passes recycle on
 * to the pool itself. toString renders "(x,y,z,time)" through a reused builder.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * 加速度传感器返回
 */

@SuppressWarnings("unused")
public class AcceleratorEntry implements IFinalizer{

    /**
     * Shared by every instance: obtain takes from it and recycle puts back into it.
     */
    private static CachePool<AcceleratorEntry> sAcceleratorEntryPool = new CachePool<>(60);

    private float x;

    private float y;

    private float z;

    private long relativeTimeStamp = 0;

    private StringBuilder mString = new StringBuilder();

    private AcceleratorEntry(float x, float y, float z, long relativeTimeStamp) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.relativeTimeStamp = relativeTimeStamp;
    }


    /**
     * A null from the pool means no idle instance is available, so a new one is built; otherwise
     * every field is overwritten so no value from earlier use survives.
     */
    public static AcceleratorEntry obtain(float x, float y, float z, long relativeTimeStamp) {
        AcceleratorEntry entry = sAcceleratorEntryPool.acquire();
        if (entry == null) {
            entry = new AcceleratorEntry(x, y, z, relativeTimeStamp);
        } else {
            entry.x = x;
            entry.y = y;
            entry.z = z;
            entry.relativeTimeStamp = relativeTimeStamp;
        }
        return entry;
    }

    public static void clearCache() {
        sAcceleratorEntryPool.recycle();
    }

    @Override
    public String toString() {
        // Cleared first because the builder lives across calls; without this each call would
        // append to the previous text.
        mString.delete(0, mString.length());
        return mString.append("(").append(x).append(",")
                .append(y).append(",")
                .append(z).append(",")
                .append(relativeTimeStamp).append(")").toString();
    }

    @Override
    public void recycle() {
        x = 0f;
        y = 0f;
        z = 0f;
        relativeTimeStamp = 0L;
        mString.delete(0, mString.length());
        // Once added back, obtain may hand this same instance out again, so the caller must drop
        // its reference.
        sAcceleratorEntryPool.add(this);
    }
}
