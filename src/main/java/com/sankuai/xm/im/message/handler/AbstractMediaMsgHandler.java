/*
 * Adds media steps to the base message handler. handleUpload reads the message's operation type
 * and hands the message and the caller's callback to one UploadManager call: an upload by media
 * subtype, or one of three copy calls. Upload calls need an UploadOperationCallback, which adds
 * progress and state reports to success and failure. needUpload decides whether that step applies,
 * subclasses must supply handleDownload, and handleRemove is an empty hook.
 */
package com.sankuai.xm.im.message.handler;

import android.text.TextUtils;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.transfer.upload.UploadManager;

public abstract class AbstractMediaMsgHandler extends AbstractMsgHandler {


    public AbstractMediaMsgHandler(MessageProcessor processor) {
        super(processor);
    }

    /**
     * Only delegates, so it returns the base status: 0, or the not-logged-in code.
     */
    @Override
    public int prepare(IMMessage msg) {
        return super.prepare(msg);
    }

    // Operation types: 4 upload, 1 copy message, 2 copy file, 3 copy shared file
    public void handleUpload(MediaMessage message, OperationCallback callback) {
        // For OPERATION_UPLOAD the callback must be an UploadOperationCallback, or this cast
        // throws ClassCastException. A MediaMessage that is none of the four subtypes below is
        // neither uploaded nor reported.
        if (message.getOperationType() == IMConstant.Message.OPERATION_UPLOAD) {
            UploadOperationCallback uploadCallback = (UploadOperationCallback) callback;
            if (message instanceof ImageMessage) {
                UploadManager.getInstance().uploadImage(uploadCallback, (ImageMessage) message);
            } else if (message instanceof FileMessage) {
                UploadManager.getInstance().uploadFile(uploadCallback, (FileMessage) message);
            } else if (message instanceof AudioMessage) {
                UploadManager.getInstance().uploadAudio(uploadCallback, (AudioMessage) message);
            } else if (message instanceof VideoMessage) {
                UploadManager.getInstance().uploadVideo(uploadCallback, (VideoMessage) message);
            }
        } else if (message.getOperationType() == IMConstant.Message.OPERATION_FORWARD_DX) {
            UploadManager.getInstance().copyMessage(callback, message);
        } else if (message.getOperationType() == IMConstant.Message.OPERATION_FORWARD_RHINO) {
            UploadManager.getInstance().copyFile(callback, message);
        } else if (message.getOperationType() == IMConstant.Message.OPERATION_FORWARD_RHINO_SHARE) {
            UploadManager.getInstance().copyFileShare(callback, message);
        }
    }

    public abstract void handleDownload(IMMessage msg);

    public void handleRemove(IMMessage msg) {

    }

    /**
     * True when an upload is requested or the URL is null or empty. For example, a forward-type
     * message that already has a URL returns false.
     */
    public boolean needUpload(MediaMessage msg){
        return msg.getOperationType() == IMConstant.Message.OPERATION_UPLOAD || TextUtils.isEmpty(msg.getUrl());
    }

    /**
     * Receives the result of the operation that handleUpload started, always with the message it
     * concerns.
     */
    public interface OperationCallback {
        //操作成功
        void onSuccess(MediaMessage message);

        //操作失败
        void onFailure(MediaMessage message, int code, String msg);

    }

    /**
     * Required for OPERATION_UPLOAD, because handleUpload casts the callback to this type.
     */
    public interface UploadOperationCallback extends OperationCallback {
        /**
         * 上传进度
         *
         * @param current：当前文件大小
         * @param total：文件总大小
         * @param message：消息
         */
        void onProgress(MediaMessage message, double current, double total);

        /**
         * @param fileStatus：文件状态
         * @param message：消息
         */
        void onStateChanged(MediaMessage message, int fileStatus);
    }
}
