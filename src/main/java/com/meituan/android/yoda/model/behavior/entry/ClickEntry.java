/*
 * Holds one click release (x, y, a tag name and an int id) in instances pooled like the other
 * entries, with capacity 15. obtain reuses or constructs, recycle resets the fields to 0 and null
 * and returns the instance to the pool, and toString gives "(x,y,tagName,id)".
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * 点击事件抬起返回
 */

@SuppressWarnings("unused")
public class ClickEntry implements IFinalizer {

    private static CachePool<ClickEntry> sClickEntryPool = new CachePool<>(15);

    private float x;

    private float y;

    private String tagName;

    private int id;

    private StringBuilder mString = new StringBuilder();

    private ClickEntry(float x, float y, String tagName, int id) {
        this.x = x;
        this.y = y;
        this.tagName = tagName;
        this.id = id;
    }

    public static ClickEntry obtain(float x, float y, String tagName, int id) {
        // Null means the pool has no idle entry, so a new one is built; a reused entry gets all
        // four fields overwritten.
        ClickEntry entry = sClickEntryPool.acquire();
        if (entry == null) {
            entry = new ClickEntry(x, y, tagName, id);
        } else {
            entry.x = x;
            entry.y = y;
            entry.tagName = tagName;
            entry.id = id;
        }
        return entry;
    }

    public static void clearCache() {
        sClickEntryPool.recycle();
    }

    @Override
    public String toString() {
        mString.delete(0, mString.length());
        // A null tagName appends as the text "null".
        return mString.append("(").append(x).append(",")
                .append(y).append(",")
                .append(tagName).append(",")
                .append(id).append(")").toString();
    }

    @Override
    public void recycle() {
        x = 0f;
        y = 0f;
        // Nulled so the pooled instance does not keep the string reachable while idle.
        tagName = null;
        id = 0;
        mString.delete(0, mString.length());
        sClickEntryPool.add(this);
    }
}
