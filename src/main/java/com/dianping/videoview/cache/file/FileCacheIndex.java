/*
 * Records which byte ranges of a source of known length are cached, as inclusive [start,end]
 * intervals that append keeps sorted by start and merged. It answers where cached data continues
 * and where the next gap lies from an offset. The queries walk the list in order and rely on it
 * having no overlapping or touching ranges. The methods that touch the list are synchronized on
 * the index, and the index with its intervals can travel through an Android Parcel.
 */
package com.dianping.videoview.cache.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.videoview.utils.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class FileCacheIndex implements Parcelable {

    private static final String TAG = "FileCacheIndex";

    private int sourceLength;
    /**
     * Each append replaces this list with merge's result, but the Interval objects are shared with
     * callers and merge may widen their end in place.
     */
    private LinkedList<Interval> intervals = new LinkedList<>();

    public FileCacheIndex(int sourceLength) {
        this.sourceLength = sourceLength;
    }

    /**
     * Reads the length and then the list, in the order writeToParcel writes them; the list is used
     * as read, with no merge.
     */
    public FileCacheIndex(Parcel in) {
        this.sourceLength = in.readInt();
        in.readTypedList(this.intervals, Interval.CREATOR);
        Log.d(TAG, "Create from Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceLength);
        dest.writeTypedList(this.intervals);
        Log.d(TAG, "write To Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    /**
     * Touching ranges join, so appending [100,199] to [0,99] leaves one range [0,199].
     */
    public synchronized void append(Interval interval) {
        intervals.add(interval);
        intervals = merge();
    }

    /**
     * Sorts by start, then walks the list, opening a new result range at each gap and otherwise
     * stretching the last kept range's end; [0,9], [5,20], [22,30] gives [0,20] and [22,30].
     */
    private synchronized LinkedList<Interval> merge() {
        LinkedList<Interval> results = new LinkedList<>();
        if (intervals == null || intervals.size() < 1) {
            return results;
        }
        Collections.sort(intervals);
        Interval pre = null;
        for (Interval current : intervals) {
            // A gap needs at least one missing byte: after [0,9], a range starting at 10 joins and
            // one starting at 11 does not.
            if (pre == null || pre.end + 1 < current.start) {
                pre = current;
                results.add(current);
                continue;
            }
            if (pre.end < current.end) {
                pre.end = current.end;
            }
        }
        return results;
    }

    /**
     * Returns the first range ending after offset, which may begin after it; with [0,9] and
     * [20,29], offset 5 gives [0,9], offset 9 gives [20,29], and offset 29 gives null.
     */
    public synchronized Interval getNextAvailableInterval(int offset) {
        if (intervals == null || intervals.size() < 1) {
            return null;
        }
        for (Interval interval : intervals) {
            if (interval.end > offset) {
                return interval;
            }
        }
        return null;
    }

    /**
     * Finds the first uncached range at or after offset; with length 100 and ranges [0,9],
     * [20,29], offset 5 gives [10,19] and offset 25 gives [30,99], and null comes once offset or
     * the cache reaches the end.
     */
    public synchronized Interval getNextAbcentInterval(int offset) {
        if (offset >= sourceLength) {
            return null;
        }
        if (intervals == null || intervals.size() < 1) {
            Log.d(TAG, "intervals == null || intervals.size() < 1");
            return new Interval(0, sourceLength - 1);
        }

        Log.d(TAG, "offset=" + offset);
        int cacheEnd = -1;
        for (Interval interval : intervals) {
            Log.d(TAG, "current " + interval.toString());
            if (interval.start > offset) {
                return new Interval(Math.max(offset, cacheEnd + 1), interval.start - 1);
            }
            cacheEnd = interval.end;
        }
        if (cacheEnd < sourceLength - 1) {
            return new Interval(Math.max(offset, cacheEnd + 1), sourceLength - 1);
        }
        return null;
    }

    /**
     * True only when a single range covers offset through offset+length-1; with [0,99], offset 50
     * and length 50 is true but length 51 is false.
     */
    public synchronized boolean isIntervalAvailable(int offset, int length) {
        if (intervals == null || intervals.size() < 1) {
            return false;
        }
        for (Interval interval : intervals) {
            if (interval.start > offset) {
                return false;
            }
            if (interval.end >= offset + length - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Complete only when a single range spans byte 0 through sourceLength-1.
     */
    public synchronized boolean isCompleted() {
        return intervals.size() == 1 && intervals.get(0).start == 0 && intervals.get(0).end == sourceLength - 1;
    }

    private synchronized String intervalsToString() {
        if (intervals == null) {
            return "intervals == null";
        }
        if (intervals.size() < 1) {
            return "intervals.size() < 1";
        }
        StringBuilder sb = new StringBuilder("intervals:");
        for (Interval interval : intervals) {
            sb.append("[").append(interval.start).append(",").append(interval.end).append("] ");
        }
        return sb.toString();
    }

    public static final Creator<FileCacheIndex> CREATOR = new Creator<FileCacheIndex>() {
        @Override
        public FileCacheIndex[] newArray(int size) {
            return new FileCacheIndex[size];
        }

        @Override
        public FileCacheIndex createFromParcel(Parcel source) {
            return new FileCacheIndex(source);
        }
    };

    public static class Interval implements Parcelable, Comparable<Interval> {

        public int start;
        public int end;

        public Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public Interval(Parcel in) {
            start = in.readInt();
            end = in.readInt();
        }

        /**
         * Both ends count, so [10,19] has length 10.
         */
        public int getLength() {
            return end - start + 1;
        }

        @Override
        public String toString() {
            return "Interval@" + hashCode() + "=[" + this.start + "," + this.end + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.start);
            dest.writeInt(this.end);
        }

        public static final Creator<Interval> CREATOR = new Creator<Interval>() {
            @Override
            public Interval[] newArray(int size) {
                return new Interval[size];
            }

            @Override
            public Interval createFromParcel(Parcel source) {
                return new Interval(source);
            }
        };

        /**
         * Orders by start alone, which is all the sort in merge needs; equal starts compare equal.
         */
        @Override
        public int compareTo(Interval o) {
            return this.start - o.start;
        }
    }

}
