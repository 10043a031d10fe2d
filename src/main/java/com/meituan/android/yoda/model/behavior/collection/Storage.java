/*
 * Thread-safe bounded queue of entries. A LinkedList subclass enforces the threshold by removing
 * the oldest entry before each append. It also calls recycle on IFinalizer entries when they are
 * evicted or cleared. With combining enabled, an incoming entry that compares equal to a stored
 * one is merged into it and recycled instead of stored. A read-write lock guards appends and
 * drains, and toStringArray can snapshot the entries and clear them in one locked step.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Storage<T> {
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private LinkedList<T> mData;
    /**
     * A value of -1 means unbounded; the constructors map any non-positive threshold to -1.
     */
    private int mThreshold = -1; // 存储阈值
    private boolean mCanCombine = false; // 是否可以组合

    public Storage() {
        this(-1);
    }

    public Storage(boolean canCombine) {
        this(-1, canCombine);
    }

    public Storage(int threshold) {
        this(threshold, false);
    }

    /**
     * 初始化Storage
     *
     * @param threshold  存储阈值
     * @param canCombine 是否可以组合
     */
    public Storage(int threshold, boolean canCombine) {
        mCanCombine = canCombine;
        mThreshold = threshold <= 0 ? -1 : threshold;
        // 透过控制外部的存入接口，达到扩容上限的目的
        mData = new LinkedList<T>() {
            @Override
            public void addLast(T t) {
                // 防止扩容
                ensureSize();

                super.addLast(t);
            }

            @Override
            public void clear() {
                // Only the first element's type is checked, so recycling assumes every element
                // shares that type.
                if (size() > 0 && get(0) instanceof IFinalizer) {
                    for (T value : this) {
                        ((IFinalizer) value).recycle();
                    }
                }
                super.clear();
            }

            private void ensureSize() {
                if (mThreshold != -1) {
                    // The check runs before the append, so the list never exceeds the threshold.
                    // For example, with threshold 15 and 15 stored entries, one is removed and the
                    // new entry brings the count back to 15.
                    while (size() >= mThreshold) {
                        // 扩容时，把最先存入的移除
                        removeFirst();
                    }
                }
            }

            @Override
            public T removeFirst() {
                final T removeFirst = super.removeFirst();
                if (removeFirst instanceof IFinalizer) {
                    ((IFinalizer) removeFirst).recycle();
                }
                return removeFirst;
            }
        };
    }

    public void addLast(T newData) {
        try {
            mLock.writeLock().lock();
            if (mCanCombine) {
                // Combining requires the entry to be both Comparable and Combine; any other type
                // raises a RuntimeException, and the finally block still releases the lock.
                if (newData instanceof Comparable && newData instanceof Combine) {
                    boolean hasCombined = false;
                    for (T eachData : mData) {
                        if (((Comparable) newData).compareTo(eachData) == 0) {
                            // 找到相同的数据就组合，组合后回收新数据
                            hasCombined = true;
                            ((Combine) eachData).combine(newData);
                            // The first match ends the search, and the incoming entry is recycled
                            // once its data has been merged into the stored one.
                            IFinalizer.Impl.recycle(newData);
                            break;
                        }
                    }
                    if (!hasCombined) {
                        mData.addLast(newData);
                    }
                } else {
                    throw new RuntimeException("you must implement interface:Combine and Comparable");
                }
            } else {
                mData.addLast(newData);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public int size() {
        return mData.size();
    }

    public String[] toStringArray(boolean isClear) {
        String[] data;
        if (!isClear) {
            try {
                mLock.readLock().lock();
                data = toStringArray();
            } finally {
                mLock.readLock().unlock();
            }
        } else {
            // The write lock makes the copy and the clear one step, so no entry can be appended in
            // between and cleared without being read.
            try {
                mLock.writeLock().lock();
                data = toStringArray();
                mData.clear();
            } finally {
                mLock.writeLock().unlock();
            }
        }
        return data;
    }

    private String[] toStringArray() {
        int index = 0;
        String[] temp = new String[mData.size()];
        for (T eachData : mData) {
            temp[index++] = eachData.toString();
        }
        return temp;
    }

    public void recycle() {
        try {
            mLock.writeLock().lock();
            mData.clear();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    // 用于组合的接口，新数据与队列中相同的元素进行组合
    public interface Combine<T> {
        void combine(T newData);
    }
}
