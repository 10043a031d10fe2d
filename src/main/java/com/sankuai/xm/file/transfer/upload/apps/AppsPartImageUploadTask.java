/*
 * Configures a multipart image upload to the apps open service through PartUploadTask hooks,
 * adding big and thumb flags to the fields the file variant sends. The constructor stores the app
 * key and company id, and the setters adjust the flags. getParams then builds the JSON body for
 * the multi/image create endpoint from all of them.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

/**
 * 分片上传图片任务
 */
public class AppsPartImageUploadTask extends PartUploadTask {

    /**
     * Both flags default to false and are read only inside getParams, so setBig and setThumb must
     * be called before the request parameters are built.
     */
    private boolean mBig = false;
    private boolean mThumb = false;
    private String mAppKey;
    private long mCompanyId;

    public AppsPartImageUploadTask(int fileBiz, long microAppId, String appKey, String filePath, int fromAppId, int toAppId, long companyId) {
        super(fileBiz, microAppId, "", filePath, fromAppId, toAppId);
        mAppKey = appKey;
        mCompanyId = companyId;
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        // Image tasks use type 6, while file tasks use 7.
        mContext.setTaskType(6);
    }

    public void setBig(boolean big) {
        mBig = big;
    }

    public void setThumb(boolean thumb) {
        mThumb = thumb;
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl("/7/apps/open/multi/image/create.json");
    }

    @Override
    public String getParams() {
        RequestHelper.ParamBuilder builder = RequestHelper.paramBuilder().addParams(getBaseParam())
                .addParam("md5", mFileMd5)
                .addParam("fileName", getFileName())
                .addParam("big", mBig)
                .addParam("thumb", mThumb);
        // Big and thumb are always sent, but these three fields are skipped when the id is -1 or
        // the key is null or empty.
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
        return "AppsPartImageUploadTask";
    }

    @Override
    public long getBlockSize() {
        // This is the same block size as the multipart file task: 20 * 1024 * 1024 = 20,971,520
        // bytes.
        return 20L * 1024 * 1024;
    }

    @Override
    public String getUploadType() {
        return "APPS_OPEN";
    }
}
