package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

/**
 * The DownloadContent returned by intercept replaces the one passed in.
 */
public interface GlobalDownloadContentInterceptor {

    /**
     * 使用该接口修改图片最终的url
     * @param content 所有的信息
     * @return 修改后最终的信息，如果无需修改，直接返回 content 即可
     */
    DownloadContent intercept(boolean isUrlCompleted, DownloadContent content);

}
