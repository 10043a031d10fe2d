/*
 * Gets a photo upload's key on success, its error code and message, and progress.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * Callbacks of one photo upload.
 */
public interface UploadPhotoListener {

    void onUploadSucceed(String photoKey);

    void onUploadFailed(int errorCode, String errorMessage);

    void onUploadProgress(long total, long uploaded);
}
