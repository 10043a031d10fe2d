/*
 * Bounded FIFO of Megrez log records: add and clear lock on the list, and once it holds
 * maxGpsCount entries, add drops the oldest before appending. getQueue returns the live list
 * without locking.
 */
package com.meituan.android.common.locate.megrez;

import java.util.LinkedList;

public class LogStoreCache {
    private int mMaxSize;
    private LinkedList<MegrezLogManager.MegrezLogModel> mQueue;

    public LogStoreCache(int maxGpsCount) {
        mQueue = new LinkedList<>();
        mMaxSize = maxGpsCount;
    }

    public void add(MegrezLogManager.MegrezLogModel element) {
        synchronized (mQueue) {
            if (mQueue.size() >= mMaxSize) {
                mQueue.poll();
            }
            mQueue.add(element);
        }
    }


    public void clear() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    public LinkedList<MegrezLogManager.MegrezLogModel> getQueue() {
        return mQueue;
    }

}
