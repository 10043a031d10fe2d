package com.dianping.download;

/**
 * 下载监听器
 */
public interface DownloadListener {

    //开始下载
    void onStart(DownloadTask task);

    //下载中
    void onDoing(DownloadTask task, int progress);

    //下载成功
    void onSuccess(DownloadTask task);

    //下载失败
    void onFailed(DownloadTask task, String reason);

    //暂停下载
    void onPause(DownloadTask task, String reason);

    //下载暂停之后的重新下载
    void onResume(DownloadTask task);

    //取消下载
    void onCancel(DownloadTask task);
}
