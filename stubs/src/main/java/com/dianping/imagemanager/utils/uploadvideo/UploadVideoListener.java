// Stand-in for the image manager's cloud video upload SDK: the listener of one upload.
package com.dianping.imagemanager.utils.uploadvideo;

public interface UploadVideoListener {

    void onUploadSucceed(String fileId, String coverUrl, String videoUrl);

    void onUploadFailed(int errorCode, String errorMsg);

    void onUploadProgress(long totalSize, long receivedSize);
}
