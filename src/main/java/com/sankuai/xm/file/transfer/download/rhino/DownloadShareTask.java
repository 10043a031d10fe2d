/*
 * Downloads a file reached through a share link id and a relative path. It reuses the parent's
 * flow. prepare fetches file info by link when none was given and derives the cache path.
 * getDownloadUrl gets a temporary URL from the share endpoint. The inherited downloadFile then
 * streams that URL into the cache.
 */
package com.sankuai.xm.file.transfer.download.rhino;

import android.text.TextUtils;

import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.bean.DownloadTempUrl;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.Request;

import java.io.File;

/**
 * 一些场景无法拿到files path，只有关系链接，使用该任务
 */
public class DownloadShareTask extends DownloadTask {
    private String mLinkId; // 链接id
    private String mRelativePath; // 相对路径

    public DownloadShareTask(String linkId, FileInfoBean fileInfo, String localPath) {
        super(localPath, fileInfo);
        mLinkId = linkId;
        // The file info's server path doubles as the relative path for both share requests below.
        mRelativePath = fileInfo.getServerPath();
    }

    /**
     * 无法拿fileInfo时使用该构造函数
     * @param ownerType       ownerType
     * @param ownerId         ownerId
     * @param linkId          linkId
     * @param relativePath    relativePath
     * @param localPath       localPath
     */
    public DownloadShareTask(int ownerType, long ownerId, String linkId, String relativePath, String localPath) {
        // A null server path and no file info go to the parent; prepare later fetches the info
        // through the link.
        super(ownerType, ownerId, null, localPath);
        mLinkId = linkId;
        mRelativePath = relativePath;
    }

    @Override
    public void prepareContext() {
        TransferContext context = new TransferContext();
        context.setTransferType(1);
        context.setOwnerType(mOwnerType);
        context.setOwnerId(mOwnerId);
        context.setServerPath(mServerPath);
        context.setLocalPath(mLocalPath);
        context.setLastProgress(0);
        context.setCurrentProgress(0);
        context.setLength(0);
        context.setState(FileConstants.STATE_INIT);
        context.setTaskType(1);
        mContext = context;
    }

    @Override
    public boolean prepare() {
        // The share lookup runs only when the link constructor left mFileInfo unset.
        if (mFileInfo == null) {
            WrapObject<FileInfoBean> object = new WrapObject<>();
            Request.Error error = FileAgent.getInstance().getCoreServerProxy()
                    .executeSharePathInfo(mLinkId, mRelativePath, object);
            if (error != null) {
                recordCodeMessage(error);
                // Code 11013 is recorded as the final business code and passed to notifyError
                // before the task stops.
                recordFinalBizCode(11013);
                FileLogUtil.e("DownloadShareTask::prepare => link: %s, path: %s not exist", mLinkId, mRelativePath);
                notifyError(11013);
                return false;
            }

            mFileInfo = object.getObject();
        }
        mContext.setFileInfo(mFileInfo);
        mContext.setLength(mFileInfo.getSize());
        FileLogUtil.i("DownloadShareTask::prepare => path: %s", mFileInfo.getServerPath());
        // The name comes from the file info's server path, since the link constructor leaves
        // mServerPath null. For example, /a/report.pdf with operation id 42 gives <cache
        // folder>/.cache/report.pdf_42.
        File fileInfo = new File(mFileInfo.getServerPath());
        String cacheFolder = FileAgent.getInstance().getCacheFolder() + "/.cache/";
        mCachePath = cacheFolder + fileInfo.getName() + "_" + String.valueOf(mFileInfo.getOperationId());
        recycleCache(cacheFolder, fileInfo.getName());
        return true;
    }

    @Override
    public boolean getDownloadUrl() {
        WrapObject<DownloadTempUrl> object = new WrapObject<>();
        // Unlike the parent, the temporary URL is requested by link id and relative path, not by
        // server path.
        Request.Error error = FileAgent.getInstance().getCoreServerProxy().executeShareDownloadTempUrl(mLinkId, mRelativePath, object);
        if (error != null) {
            FileLogUtil.e("DownloadShareTask::getDownloadUrl => httpCode: %d, message: %s", error.getCode(), error.getMessage());
            recordCodeMessage(error);
            return false;
        }

        mDownloadUrl = object.getObject().getDownloadUrl();
        if (TextUtils.isEmpty(mDownloadUrl)) {
            FileLogUtil.e("DownloadShareTask::getDownloadUrl => download url is empty");
            recordDefaultCodeMessage("download url is empty", "");
            return false;
        }
        FileLogUtil.i("DownloadShareTask::getDownloadUrl => download url: %s", mDownloadUrl);
        return true;
    }
}
