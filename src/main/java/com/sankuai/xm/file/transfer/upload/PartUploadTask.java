package com.sankuai.xm.file.transfer.upload;

import android.util.Base64;

import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.FileError;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.UploadPartFileInfo;
import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.network.Request;

import java.util.Map;

/**
 * Uploads a big file in blocks of getBlockSize() bytes: an init gives the server path the blocks
 * go under (cfp) and the blocks it already has; each missing block is POSTed to the block upload
 * api with its number; a create at getUrl() then joins them into the file. A resumed task sends
 * only the blocks the server does not have yet.
 */
public abstract class PartUploadTask extends SingleUploadTask {

    public PartUploadTask(int ownerType, long ownerId, String serverPath, String localPath, int fromAppId, int toAppId) {
        super(ownerType, ownerId, serverPath, localPath, fromAppId, toAppId);
    }

    public abstract long getBlockSize();

    /**
     * The upload type sent to the init: FileConstants.UPLOAD_TYPE_*.
     */
    public abstract String getUploadType();

    @Override
    protected int upload(WrapObject<FileInfoBean> result) {
        long blockSize = getBlockSize();
        if (blockSize <= 0) {
            return FileError.ERROR_DIVIDE_UPLOAD_BLOCK_FAIL;
        }
        WrapObject<UploadPartFileInfo> init = new WrapObject<>();
        Request.Error error = FileAgent.getInstance().getCoreServerProxy().executeSwiftContentInit(mFileMd5, getUploadType(), init);
        if (error != null) {
            recordCodeMessage(error);
            return FileError.ERROR_UPLOAD_PART_INIT_FAILED;
        }
        UploadPartFileInfo partInfo = init.getObject();
        String cfpPath = partInfo.getCfpPath();
        String base64cfp = Base64.encodeToString(cfpPath.getBytes(), Base64.NO_WRAP);

        long length = mContext.getLength();
        int count = (int) ((length + blockSize - 1) / blockSize);
        for (int part = 0; part < count; part++) {
            long offset = part * blockSize;
            long size = Math.min(blockSize, length - offset);
            if (partInfo.isPartUploaded(part)) {
                notifyProgress(offset + size, length);
                continue;
            }
            Map<String, String> headers = RequestHelper.getAuthorizationHeaders();
            headers.put("cfp", base64cfp);
            headers.put("part", String.valueOf(part));
            Request request = postContent(FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_UPLOAD_BLOCK_UPLOAD),
                    headers, offset, size, offset, length);
            if (request == null) {
                return FileError.ERROR_OK;
            }
            int code = parseResult(request, null, FileError.ERROR_UPLOAD_BLOCK_FAIL);
            if (code != FileError.ERROR_OK) {
                return code;
            }
        }
        if (needStop()) {
            return FileError.ERROR_OK;
        }

        error = FileAgent.getInstance().getCoreServerProxy().executePartUploadCreate(getUrl(), cfpPath, getParams(), result);
        if (error != null) {
            recordCodeMessage(error);
            return FileError.ERROR_GENERATE_UPLOAD_MANIFEST_FAIL;
        }
        return FileError.ERROR_OK;
    }
}
