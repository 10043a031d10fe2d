/*
 * Supplies chat-file details to PartUploadTask's block-by-block upload: the part-file create
 * endpoint, a JSON body of the base parameters plus md5 and file name, and task type 3. It also
 * gives a log tag, the block size FileConstants.UPLOAD_IM_BLOCK_SIZE and the upload type
 * FileConstants.UPLOAD_TYPE_CHAT.
 */
package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

/**
 * Uploads a chat file of more than 30 MB in blocks of 30 MB.
 */
public class IMPartFileUploadTask extends PartUploadTask {

    public IMPartFileUploadTask(int businessId, long sessionId, String filePath, int fromAppId, int toAppId) {
        super(businessId, sessionId, "", filePath, fromAppId, toAppId);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        // Same type 3 as IMSingleFileUploadTask. The two differ only in endpoint, base class and
        // the block size and upload type given here.
        mContext.setTaskType(3);
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_IM_PART_FILE_CREATE);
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
        return "IMPartFileUploadTask";
    }

    @Override
    public long getBlockSize() {
        return FileConstants.UPLOAD_IM_BLOCK_SIZE;
    }

    @Override
    public String getUploadType() {
        return FileConstants.UPLOAD_TYPE_CHAT;
    }
}
