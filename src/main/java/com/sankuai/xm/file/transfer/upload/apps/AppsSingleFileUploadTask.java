/*
 * Configures a one-request upload of a general file to the apps open service by overriding
 * SingleUploadTask hooks. The constructor keeps the app key and company id, and getParams combines
 * them with the owner id, MD5 and file name into the JSON body for the file create endpoint.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * App 单次上传文件任务
 */
public class AppsSingleFileUploadTask extends SingleUploadTask {

    private String mAppKey;
    private long mCompanyId;

    public AppsSingleFileUploadTask(int fileBiz, long microAppId, String appKey, String filePath, int fromAppId, int toAppId, long companyId) {
        super(fileBiz, microAppId, "", filePath, fromAppId, toAppId);
        mAppKey = appKey;
        mCompanyId = companyId;
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        // Uses the same type 7 as the multipart file task; unlike that task, it does not override
        // the block size.
        mContext.setTaskType(7);
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl("/7/apps/open/file/create.json");
    }

    @Override
    public String getParams() {
        RequestHelper.ParamBuilder builder = RequestHelper.paramBuilder().addParams(getBaseParam())
                .addParam("md5", mFileMd5)
                .addParam("fileName", getFileName());
        // An id of -1 or a null or empty key is left out of the body instead of being sent.
        if (getOwnerId() != -1L) {
            builder.addParam("microAppId", getOwnerId());
        }
        if (!TextUtils.isEmpty(mAppKey)) {
            builder.addParam("microAppKey", mAppKey);
        }
        if (mCompanyId != -1L) {
            builder.addParam("companyId", mCompanyId);
        }
        return builder.buildJSON();
    }

    @Override
    public String getLogTag() {
        return "AppsSingleFileUploadTask";
    }
}
