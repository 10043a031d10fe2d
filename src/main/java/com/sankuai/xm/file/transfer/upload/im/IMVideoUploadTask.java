/*
 * Supplies short-video details to SingleUploadTask's one-request upload: the video create
 * endpoint, task type 5 and a log tag. The JSON body holds the base parameters, md5, file name and
 * the screenshot flag.
 */
package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * Uploads a chat short video in one request.
 */
public class IMVideoUploadTask extends SingleUploadTask {

    /**
     * Sent as the screenshot parameter. It stays false unless setScreenshot is called before
     * getParams builds the body.
     */
    private boolean mScreenshot = false;

    public IMVideoUploadTask(int businessId, long sessionId, String filePath, int fromAppId, int toAppId) {
        super(businessId, sessionId, "", filePath, fromAppId, toAppId);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        mContext.setTaskType(5);
    }

    // whether the server makes a picture of the first frame
    public void setScreenshot(boolean screenshot) {
        mScreenshot = screenshot;
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_IM_SINGLE_VIDEO_CREATE);
    }

    @Override
    public String getParams() {
        // The flag is read when the body is built, so a later setScreenshot affects only bodies
        // built afterwards.
        return RequestHelper.paramBuilder().addParams(getBaseParam())
                .addParam("md5", mFileMd5)
                .addParam("fileName", getFileName())
                .addParam("screenshot", mScreenshot)
                .buildJSON();
    }

    @Override
    public String getLogTag() {
        return "IMVideoUploadTask";
    }
}
