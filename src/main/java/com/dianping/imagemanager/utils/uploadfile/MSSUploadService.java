/*
 * Single shared entry point for MSS uploads: upload runs an MSSUploadTask on the calling thread
 * and returns its result, while uploadAsync queues the task on one background thread and returns
 * the task at once.
 */
package com.dianping.imagemanager.utils.uploadfile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MSSUploadService {

    private static final String TAG = "MSSUploadService";

    private final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
            128);

    public ThreadPoolExecutor executor;

    private static class MSSUploadServiceInnerClass {
        static final MSSUploadService INSTANCE = new MSSUploadService();
    }

    public static MSSUploadService getInstance() {
        return MSSUploadServiceInnerClass.INSTANCE;
    }

    private MSSUploadService() {
        // One thread with a 128-slot queue; when the queue is full, the oldest waiting upload is
        // discarded, and allowCoreThreadTimeOut lets the thread end after 30 idle seconds.
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, sPoolWorkQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        executor.allowCoreThreadTimeOut(true);
    }

    public MSSUploadResult upload(String filePath, String dstPath, MSSUploadConfig config) {
        final MSSUploadTask mssUploadTask = new MSSUploadTask(filePath, dstPath, config);
        return mssUploadTask.fireUpload();
    }

    public MSSUploadTask uploadAsync(String filePath, String dstPath, MSSUploadConfig config) {
        final MSSUploadTask mssUploadTask = new MSSUploadTask(filePath, dstPath, config);
        // The Future returned by submit is not kept; callers get the task object itself.
        executor.submit(mssUploadTask);
        return mssUploadTask;
    }

}
