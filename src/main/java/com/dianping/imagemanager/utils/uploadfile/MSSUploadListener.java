/*
 * Receives the events of one MSSUploadTask: its start, progress as total and uploaded sizes,
 * success or failure with an MSSUploadResult, and cancellation.
 */
package com.dianping.imagemanager.utils.uploadfile;

/**
 * Callbacks of one MSS file upload.
 */
public interface MSSUploadListener {

    void onUploadStarted(MSSUploadTask task);

    void onUploadProgress(MSSUploadTask task, long totalSize, long uploadedSize);

    void onUploadSucceed(MSSUploadTask task, MSSUploadResult uploadResult);

    void onUploadFailed(MSSUploadTask task, MSSUploadResult uploadResult);

    void onUploadCanceled(MSSUploadTask task);
}
