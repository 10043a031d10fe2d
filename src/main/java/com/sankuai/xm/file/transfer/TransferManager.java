/*
 * Holds the table of active transfer tasks keyed by string, plus the listener list, and acts as a
 * TransferCallback that forwards every task event to those listeners. Subclasses add, look up and
 * remove tasks through the protected helpers, all synchronized on this instance. They register the
 * manager itself as each task's callback, so events arrive at onStateChanged, onProgress and
 * onError here. unInit stops every stored task, then drops all tasks and listeners.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.bean.TransferContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TransferManager implements TransferCallback {
    protected static final int DEFAULT_THREAD_COUNT = 5;
    /**
     * Static, so ids keep counting across all manager instances and are not reset by unInit.
     */
    protected static int sTaskId = 0;

    protected List<TransferCallback> mCallbacks = new ArrayList<>();
    /**
     * A concurrent map, so removing an entry while a method walks its key set does not throw; the
     * synchronized methods still keep compound steps such as check-then-add atomic.
     */
    protected Map<String, AbstractTask> mTasks = new ConcurrentHashMap<>();


    public void init() {
    }

    /**
     * Tasks are stopped without unregistering their callback. Because mCallbacks is cleared
     * afterwards, any events the tasks still send reach no listener.
     */
    public synchronized void unInit() {
        Set<String> keySet = mTasks.keySet();
        for(String key : keySet) {
            AbstractTask task = mTasks.get(key);
            task.stop();
        }
        mTasks.clear();
        mCallbacks.clear();
    }

    /**
     * Null and already-registered callbacks are ignored, so each listener is notified at most once
     * per event.
     */
    public synchronized void registerCallback(TransferCallback callback) {
        if (callback != null) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public synchronized void unRegisterCallback(TransferCallback callback) {
        if (callback != null) {
            mCallbacks.remove(callback);
        }
    }

    public synchronized List<TransferContext> getTransferContexts() {
        // A new LinkedList is built on every call, so the caller can change the list without
        // touching mTasks.
        List<TransferContext> transContexts = new LinkedList<>();
        Set<String> keySet = mTasks.keySet();
        for(String key : keySet) {
            AbstractTask task = mTasks.get(key);
            transContexts.add(task.getContext());
        }
        return transContexts;
    }

    public synchronized TransferContext getTransferContext(int taskId) {
        Set<String> keySet = mTasks.keySet();
        for(String key : keySet) {
            AbstractTask task = mTasks.get(key);
            TransferContext context = task.getContext();
            if (context.getTaskId() == taskId) {
                return context;
            }
        }
        return null;
    }

    /**
     * A null or empty key returns null without scanning.
     */
    public synchronized TransferContext getTransferContext(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Set<String> keySet = mTasks.keySet();
        for (String theKey : keySet) {
            if (theKey.equals(key)) {
                AbstractTask task = mTasks.get(theKey);
                return task.getContext();
            }
        }
        return null;
    }

    /**
     * put replaces any task already stored under the key, which is why the start methods call
     * isContainTask first under the same lock.
     */
    protected synchronized void addTask(String key, AbstractTask task) {
        mTasks.put(key, task);
    }

    protected synchronized void removeTask(String key) {
        Set<String> keySet = mTasks.keySet();
        for (String temp : keySet) {
            if (temp.equals(key)) {
                mTasks.remove(temp);
                break;
            }
        }
    }

    protected synchronized boolean isContainTask(String key) {
        Set<String> keySet = mTasks.keySet();
        for(String temp : keySet) {
            if (temp.equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStateChanged(TransferContext context, int state) {
        // The listener list is copied under the lock and the callbacks run outside it. A listener
        // may therefore register, unregister or call back into the manager without a
        // ConcurrentModificationException. onProgress and onError follow the same pattern.
        List<TransferCallback> mCopyCallbacks = null;
        synchronized (this) {
            mCopyCallbacks = new ArrayList<>();
            mCopyCallbacks.addAll(mCallbacks);
        }
        for (TransferCallback callback : mCopyCallbacks) {
            callback.onStateChanged(context, state);
        }
    }

    @Override
    public void onProgress(TransferContext context, double current, double total) {
        List<TransferCallback> mCopyCallbacks = null;
        synchronized (this) {
            mCopyCallbacks = new ArrayList<>();
            mCopyCallbacks.addAll(mCallbacks);
        }
        for (TransferCallback callback : mCopyCallbacks) {
            callback.onProgress(context, current, total);
        }
    }

    @Override
    public void onError(TransferContext context, int code, String desc) {
        List<TransferCallback> mCopyCallbacks = null;
        synchronized (this) {
            mCopyCallbacks = new ArrayList<>();
            mCopyCallbacks.addAll(mCallbacks);
        }
        for (TransferCallback callback : mCopyCallbacks) {
            callback.onError(context, code, desc);
        }
    }
}
