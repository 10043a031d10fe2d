package com.sankuai.xm.file.transfer.download.im;

import android.text.TextUtils;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.transfer.download.rhino.DownloadTask;
import com.sankuai.xm.file.util.FileLogUtil;

/**
 * Downloads a file whose url is already known (IM media). There is no file info or url to ask
 * the server for, so prepare and getDownloadUrl only set up the cache; the resumable download,
 * length check and copy are DownloadTask's.
 */
public class SimpleDownloadTask extends DownloadTask {

    /**
     * A length of 0 or less is unknown, and the download then takes Content-Length. An empty
     * cache path puts the cache in FileAgent's cache folder, named by the url's MD5.
     */
    public SimpleDownloadTask(String name, long length, String localPath, String cachePath, String downloadUrl) {
        super(FileConstants.OWNER_TYPE_DEFAULT, FileConstants.NO_ID, null, localPath);
        mCachePath = cachePath;
        mDownloadUrl = downloadUrl;
        mFileInfo = new FileInfoBean();
        mFileInfo.setName(name);
        mFileInfo.setSize(length > 0 ? length : FileConstants.DEFAULT_FILE_SIZE);
        mFileInfo.setUrl(downloadUrl);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        mContext.setFileInfo(mFileInfo);
        mContext.setLength(mFileInfo.getSize());
    }

    public String getUrl() {
        return mDownloadUrl;
    }

    @Override
    public boolean prepare() {
        if (TextUtils.isEmpty(mCachePath)) {
            mCachePath = FileAgent.getInstance().getCacheFolder() + "/" + FileConstants.CACHE_PATH + HashUtils.MD5(mDownloadUrl);
        }
        FileLogUtil.i("SimpleDownloadTask::prepare => url: %s, cache: %s", mDownloadUrl, mCachePath);
        return true;
    }

    @Override
    public boolean getDownloadUrl() {
        if (TextUtils.isEmpty(mDownloadUrl)) {
            FileLogUtil.e("SimpleDownloadTask::getDownloadUrl => download url is empty");
            recordDefaultCodeMessage("download url is empty", "");
            return false;
        }
        return true;
    }
}
