package com.dianping.download;

import java.io.File;

/**
 * 封装一个下载的任务
 */
public interface DownloadTask {

    //开始下载
    void start(String savePath);

    //停止
    void stop(boolean delete);

    //恢复
    void resume();

    //暂停
    void pause();

    String fileName();

    String downloadUrl();

    //获取已经下载的 file
    File downloadFile();
}
