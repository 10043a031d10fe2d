/*
 * Runs a computation on the LocateThreadPool and hands the result to FakeMainThread.
 * doInBackground runs on the pool, then onPostExecute is posted with the value it returned.
 * interruptAsyncTask sets a volatile flag. Only executeUrgently reads that flag, after
 * doInBackground returns, and skips posting the result; the background work itself still runs to
 * completion.
 */
package com.meituan.android.common.locate.util;

public abstract class SimpleAsyncTask<T> {

    private volatile boolean isInterrupt = false;

    protected abstract T doInBackground(Void... params);

    protected abstract void onPostExecute(T result);

    public final void execute() {
        LocateThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    public void interruptAsyncTask() {
        isInterrupt = true;
    }

    public final void executeUrgently() {
        LocateThreadPool.getInstance().submitByPriority(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                if (isInterrupt) {
                    return;
                }
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, true);
    }
}
