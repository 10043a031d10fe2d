/*
 * Delivers upload lifecycle events (started, progress, succeed, failed and canceled) to the
 * listener stored in an MSSUploadConfig. Each notify method does nothing when the config has no
 * listener. When notifyOnUiThread is set and the caller is off the main thread, it posts the
 * callback to a main-looper Handler and returns before the listener runs; otherwise it calls the
 * listener directly on the calling thread. One shared instance is created on the first getInstance
 * call.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.os.Handler;
import android.os.Looper;

public class MSSUploadNotifyCenter {

    /**
     * Bound to the main looper rather than to the creating thread's looper, so the singleton can
     * be built on a worker thread and still post to the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is initialised only when getInstance first touches it, and the JVM runs
     * that initialisation once even under concurrent calls.
     */
    private static class MSSUploadNotifyCenterInnerClass {
        static final MSSUploadNotifyCenter INSTANCE = new MSSUploadNotifyCenter();
    }

    public static MSSUploadNotifyCenter getInstance() {
        return MSSUploadNotifyCenterInnerClass.INSTANCE;
    }

    private MSSUploadNotifyCenter() {
    }

    public void notifyStarted(final MSSUploadTask task, final MSSUploadConfig mssUploadConfig) {
        if (mssUploadConfig.uploadListener != null) {
            // A call made on the main thread runs the callback inline even with notifyOnUiThread
            // set; callbacks posted from one thread run on the main thread in the order they were
            // posted.
            if (mssUploadConfig.notifyOnUiThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mssUploadConfig.uploadListener.onUploadStarted(task);
                    }
                });
            } else {
                mssUploadConfig.uploadListener.onUploadStarted(task);
            }
        }
    }

    /**
     * totalSize and uploadedSize pass through unchanged; they are final so the posted Runnable can
     * capture them.
     */
    public void notifyProgress(final MSSUploadTask task, final long totalSize, final long uploadedSize, final MSSUploadConfig mssUploadConfig) {
        if (mssUploadConfig.uploadListener != null) {
            if (mssUploadConfig.notifyOnUiThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mssUploadConfig.uploadListener.onUploadProgress(task, totalSize, uploadedSize);
                    }
                });
            } else {
                mssUploadConfig.uploadListener.onUploadProgress(task, totalSize, uploadedSize);
            }
        }
    }

    public void notifySucceed(final MSSUploadTask task, final MSSUploadResult uploadResult, final MSSUploadConfig mssUploadConfig) {
        if (mssUploadConfig.uploadListener != null) {
            if (mssUploadConfig.notifyOnUiThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mssUploadConfig.uploadListener.onUploadSucceed(task, uploadResult);
                    }
                });
            } else {
                mssUploadConfig.uploadListener.onUploadSucceed(task, uploadResult);
            }
        }
    }

    public void notifyFailed(final MSSUploadTask task, final MSSUploadResult uploadResult, final MSSUploadConfig mssUploadConfig) {
        if (mssUploadConfig.uploadListener != null) {
            if (mssUploadConfig.notifyOnUiThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mssUploadConfig.uploadListener.onUploadFailed(task, uploadResult);
                    }
                });
            } else {
                mssUploadConfig.uploadListener.onUploadFailed(task, uploadResult);
            }
        }
    }

    public void notifyCanceled(final MSSUploadTask task, final MSSUploadConfig mssUploadConfig) {
        if (mssUploadConfig.uploadListener != null) {
            if (mssUploadConfig.notifyOnUiThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mssUploadConfig.uploadListener.onUploadCanceled(task);
                    }
                });
            } else {
                mssUploadConfig.uploadListener.onUploadCanceled(task);
            }
        }
    }

}
