/*
 * Listener adapter whose five callbacks all do nothing, so a subclass can override only the upload
 * events it cares about and ignore the rest.
 */
package com.dianping.imagemanager.utils.uploadfile;

//留一个适配类
public class SimpleMSSUploadListener implements MSSUploadListener {
    //所有接口实现为空

    @Override
    public void onUploadStarted(MSSUploadTask task) {

    }

    @Override
    public void onUploadSucceed(MSSUploadTask task, MSSUploadResult uploadResult) {

    }

    @Override
    public void onUploadFailed(MSSUploadTask task, MSSUploadResult uploadResult) {

    }

    @Override
    public void onUploadProgress(MSSUploadTask task, long totalSize, long uploadedSize) {

    }

    @Override
    public void onUploadCanceled(MSSUploadTask task) {

    }
}
