package com.sankuai.xm.ui.service;

/**
 * 媒体文件下载的界面回调
 */
public interface DownloadUIListener {

    void onProgress(String url, int percent);

    void onSuccess(String url, String path);

    void onFailure(String url, int resCode, String message);
}
