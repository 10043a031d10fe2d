package com.sankuai.xm.file.transfer.download;

/**
 * The steps of a download, run in this order by AbstractDownloadTask; each returns false on
 * failure.
 */
public interface IDownload {

    boolean prepare();

    boolean getDownloadUrl();

    boolean downloadFile();

    boolean checkFileLength();

    boolean finishDownload();

    boolean removeCache();
}
