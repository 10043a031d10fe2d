/*
 * Records typed text with an int id and relative timestamp, pooled with capacity 15. Unlike the
 * other entries, content is a builder that grows: obtain appends the new text onto a reused
 * entry's emptied builder, and combine appends another entry's text. recycle empties the builder
 * and sets id to -1. compareTo orders entries by id, while toString prints the content with the
 * fixed "input" tag and the timestamp, not the id.
 */
package com.meituan.android.yoda.model.behavior.entry;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;
import com.meituan.android.yoda.model.behavior.collection.Storage;

/**
 * 输入文字
 */

@SuppressWarnings("unused")
public class InputEntry implements Comparable<InputEntry>, Storage.Combine<InputEntry>, IFinalizer {

    private static final String TAG_NAME = "input";

    private static CachePool<InputEntry> sInputEntryPool = new CachePool<InputEntry>(15);

    private StringBuilder content = new StringBuilder();

    private int id;

    private long relativeTimeStamp = 0;

    private StringBuilder mString = new StringBuilder();

    private InputEntry(CharSequence content, int id, long relativeTimeStamp) {
        // Null text is stored as empty, so the builder never holds the word "null".
        this.content = new StringBuilder(defenseNull(content));
        this.id = id;
        this.relativeTimeStamp = relativeTimeStamp;
    }

    public static InputEntry obtain(CharSequence content, int id, long relativeTimeStamp) {
        InputEntry entry = sInputEntryPool.acquire();
        if (entry == null) {
            entry = new InputEntry(content, id, relativeTimeStamp);
        } else {
            // Appending gives exactly the new text only because recycle emptied the builder before
            // the entry went back to the pool.
            entry.content.append(entry.defenseNull(content));
            entry.id = id;
            entry.relativeTimeStamp = relativeTimeStamp;
        }
        return entry;
    }

    @Override
    public void combine(InputEntry item) {
        // Changes only this entry; the argument's text is appended, not moved, so the argument
        // keeps its own content.
        content.append(item.content);
    }

    @Override
    public int compareTo(@NonNull InputEntry inputEntry) {
        // An argument id of -1, the value recycle sets, makes this entry compare as smaller
        // whatever its own id; otherwise ids compare numerically, e.g. own id 3 against 5 gives -1
        // and against 2 gives 1.
        if (-1 != inputEntry.id) {
            if (inputEntry.id == id) {
                return 0;
            } else if (inputEntry.id > id) {
                return -1;
            } else {
                return 1;
            }
        }
        return -1;
    }

    private CharSequence defenseNull(CharSequence content) {
        return content == null ? "" : content;
    }

    @Override
    public String toString() {
        mString.delete(0, mString.length());
        return mString.append("(").append(content).append(",")
                .append(TAG_NAME).append(",")
                .append(relativeTimeStamp).append(")").toString();
    }

    @Override
    public void recycle() {
        content.delete(0, content.length());
        // -1 is the id compareTo singles out.
        id = -1;
        relativeTimeStamp = 0L;
        mString.delete(0, mString.length());
        sInputEntryPool.add(this);
    }

    public static void clearCache() {
        sInputEntryPool.recycle();
    }
}
