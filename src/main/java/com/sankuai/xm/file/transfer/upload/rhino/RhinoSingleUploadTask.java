/*
 * Sets up a whole-file upload through SingleUploadTask with the same request shape as the
 * multi-part variant: task type 1 is written after the base context setup, and a JSON body of base
 * parameters, server path, isDir 0 and file MD5 goes to the single create endpoint.
 */
package com.sankuai.xm.file.transfer.upload.rhino;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

public class RhinoSingleUploadTask extends SingleUploadTask {
    public RhinoSingleUploadTask(int ownerType, long ownerId, String serverPath, String localPath, int fromAppId, int toAppId) {
        super(ownerType, ownerId, serverPath, localPath, fromAppId, toAppId);
    }

    @Override
    protected void prepareContext() {
        // Base setup runs first, so the task type written next is the value left in the context.
        super.prepareContext();
        mContext.setTaskType(1);
    }

    @Override
    public String getParams() {
        RequestHelper.ParamBuilder paramBuilder = RequestHelper.paramBuilder()
                .addParams(getBaseParam())
                .addParam("path", mServerPath)
                .addParam("isDir", 0)
                .addParam("md5", mFileMd5);
        return paramBuilder.buildJSON();
    }

    @Override
    public String getUrl() {
        return FileServerConfig.getUploadApiUrl("/7/storage/create.json");
    }

    @Override
    public String getLogTag() {
        return "RhinoSingleUploadTask";
    }
}
