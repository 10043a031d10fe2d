/*
 * Sets up a multi-part upload on top of PartUploadTask: after the base context setup it tags the
 * context with task type 1, and it posts a JSON body of the base parameters, server path, an isDir
 * value of 0 and the file MD5 to the multi-part create endpoint.
 */
package com.sankuai.xm.file.transfer.upload.rhino;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

public class RhinoPartUploadTask extends PartUploadTask {
    public RhinoPartUploadTask(int ownerType, long ownerId, String serverPath, String localPath, int fromAppId, int toAppId) {
        super(ownerType, ownerId, serverPath, localPath, fromAppId, toAppId);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        mContext.setTaskType(1);
    }

    @Override
    public String getParams() {
        // The MD5 sent is whatever mFileMd5 holds at call time, so it must be set before the
        // request body is built.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper.paramBuilder()
                .addParams(getBaseParam())
                .addParam("path", mServerPath)
                .addParam("isDir", 0)
                .addParam("md5", mFileMd5);
        return paramBuilder.buildJSON();
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl("/7/storage/multi/create.json");
    }

    @Override
    public String getLogTag() {
        return "RhinoPartUploadTask";
    }

    @Override
    public String getUploadType() {
        return "NORMAL";
    }

    @Override
    public long getBlockSize() {
        // Each block is 20 MiB.
        return FileConstants.UPLOAD_BLOCK_SIZE;
    }
}
