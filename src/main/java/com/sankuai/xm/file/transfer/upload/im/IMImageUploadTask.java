package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * Uploads a chat image in one request; the server can make a big image and a thumbnail of it.
 */
public class IMImageUploadTask extends SingleUploadTask {

    private boolean mBig = false;
    private boolean mThumb = false;
    private boolean mOriginAsBig = false;

    public IMImageUploadTask(int businessId, long sessionId, String filePath, int fromAppId, int toAppId) {
        super(businessId, sessionId, "", filePath, fromAppId, toAppId);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        mContext.setTaskType(2);
    }

    // whether the server makes a big image
    public void setBig(boolean big) {
        mBig = big;
    }

    // whether the server makes a thumbnail
    public void setThumb(boolean thumb) {
        mThumb = thumb;
    }

    // whether the original serves as the big image
    public void setOriginAsBig(boolean originAsBig) {
        mOriginAsBig = originAsBig;
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_IM_SINGLE_IMAGE_CREATE);
    }

    @Override
    public String getParams() {
        return RequestHelper.paramBuilder().addParams(getBaseParam())
                .addParam("md5", mFileMd5)
                .addParam("fileName", getFileName())
                .addParam("big", mBig)
                .addParam("thumb", mThumb)
                .addParam("originAsBig", mOriginAsBig)
                .buildJSON();
    }

    @Override
    public String getLogTag() {
        return "IMImageUploadTask";
    }
}
