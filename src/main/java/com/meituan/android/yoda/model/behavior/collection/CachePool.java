/*
 * Fixed-capacity stack of reusable instances. add pushes onto the top, and acquire pops the most
 * recently added instance or returns null when the pool is empty. Capacity is fixed at
 * construction. recycle drops the backing array, and the next acquire or add allocates a fresh
 * empty one of the same size.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

public class CachePool<T> implements IFinalizer {
    private int mMaxPoolSize = 4; // 默认4个池长度
    private Object[] mPool; // 缓存池
    private int mPoolCursor = -1; // 当前池顶元素的索引

    public CachePool(int maxPoolSize) {
        // Non-positive sizes become 0, giving a pool that rejects every add and always acquires
        // null.
        mMaxPoolSize = maxPoolSize <= 0 ? 0 : maxPoolSize;
        mPool = new Object[mMaxPoolSize];
    }

    public T acquire() {
        ensureNonNull();
        T instance = null;
        if (mPoolCursor >= 0) {
            instance = (T) mPool[mPoolCursor];
            // Clearing the slot drops the pool's reference to the instance it hands out.
            mPool[mPoolCursor] = null;
            mPoolCursor--;
        }
        return instance;
    }

    public boolean add(T instance) {
        // The duplicate check compares references, so the same object cannot sit in the pool twice
        // and be handed to two callers.
        if (instance != null && !isInPool(instance)) {
            ensureNonNull();
            // A full pool rejects the instance and returns false. For example, with size 4 a fifth
            // distinct add fails until something is acquired.
            if (mPoolCursor < mPool.length - 1) {
                mPoolCursor++;
                mPool[mPoolCursor] = instance;
                return true;
            }
        }
        return false;
    }

    private boolean isInPool(T instance) {
        ensureNonNull();
        boolean isInstanceInPool = false;
        for (int index = 0; index <= mPoolCursor; index++) {
            if (mPool[index] == instance) {
                isInstanceInPool = true;
                break;
            }
        }
        return isInstanceInPool;
    }

    private void ensureNonNull() {
        if (null == mPool) {
            mPool = new Object[mMaxPoolSize];
            mPoolCursor = -1;
        }
    }

    @Override
    public void recycle() {
        mPool = null;
        mPoolCursor = -1;
    }
}
