/*
 * Supplies chat-file details to SingleUploadTask's one-request upload: the single-file create
 * endpoint, a JSON body of the base parameters plus md5 and file name, task type 3 and a log tag.
 */
package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * Uploads a chat file of up to 30 MB in one request.
 */
public class IMSingleFileUploadTask extends SingleUploadTask {

    public IMSingleFileUploadTask(int businessId, long sessionId, String filePath, int fromAppId, int toAppId) {
        super(businessId, sessionId, "", filePath, fromAppId, toAppId);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        // Shares type 3 with IMPartFileUploadTask, so both file upload paths report the same task
        // type and differ in endpoint and splitting.
        mContext.setTaskType(3);
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_IM_SINGLE_FILE_CREATE);
    }

    @Override
    public String getParams() {
        return RequestHelper.paramBuilder().addParams(getBaseParam())
                .addParam("md5", mFileMd5)
                .addParam("fileName", getFileName())
                .buildJSON();
    }

    @Override
    public String getLogTag() {
        return "IMSingleFileUploadTask";
    }
}
