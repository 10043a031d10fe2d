/*
 * Video variant of SimpleDownloadTask that passes all constructor arguments through and sets task
 * type 5 after the base context setup.
 */
package com.sankuai.xm.file.transfer.download.im;

public class VideoDownloadTask extends SimpleDownloadTask {
    public VideoDownloadTask(String name, long length, String localPath, String cachePath, String downloadUrl) {
        super(name, length, localPath, cachePath, downloadUrl);
    }

    @Override
    public void prepareContext() {
        super.prepareContext();
        mContext.setTaskType(5);
    }
}
