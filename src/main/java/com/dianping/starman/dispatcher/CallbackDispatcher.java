/*
 * Fans download events out to each task's own listener, either on the calling thread or posted to
 * the Android main thread, as chosen by the task's isAutoCallbackToUIThread flag. Callers get the
 * one forwarding listener through dispatch() and invoke it. Each of the four events reads the flag
 * at the moment it fires, so the choice is made per event. A Throwable thrown by the task's
 * listener is caught and printed, so a failing listener does not propagate back into the code that
 * reported the event.
 */
package com.dianping.starman.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener;

public class CallbackDispatcher {
    private static final String TAG = "CallbackDispatcher";

    /**
     * One forwarding instance per dispatcher that keeps no per-task state and looks up the target
     * listener from the task on every call, so it can serve many tasks at once.
     */
    private final DownloadListener transmit = new DownloadListener() {
        // Bound to the main looper, so posted runnables run on the UI thread in posting order; a
        // progress event posted before a finish event is delivered before it.
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onTaskStart(final DownloadTask task) {
            // When posting, the call returns at once and the listener runs later, using the task
            // and byte counts captured as final values when the runnable was created.
            if (task.isAutoCallbackToUIThread()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inside a posted runnable an uncaught exception would reach the main
                        // thread's looper, so it is caught here as well as on the direct path.
                        try {
                            task.getListener().onTaskStart(task);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onTaskStart(task);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTaskProcess(final DownloadTask task, final long curBytes, final long totalBytes) {
            if (task.isAutoCallbackToUIThread()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onTaskProcess(task, curBytes, totalBytes);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onTaskProcess(task, curBytes, totalBytes);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTaskFinish(final DownloadTask task) {
            if (task.isAutoCallbackToUIThread()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onTaskFinish(task);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onTaskFinish(task);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTaskFail(final DownloadTask task) {
            if (task.isAutoCallbackToUIThread()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onTaskFail(task);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onTaskFail(task);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Returns the same listener object on every call.
     */
    public DownloadListener dispatch() {
        return this.transmit;
    }
}
