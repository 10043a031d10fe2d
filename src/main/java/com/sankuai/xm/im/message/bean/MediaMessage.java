package com.sankuai.xm.im.message.bean;

/**
 * 多媒体消息基类
 *
 * 记录本地文件路径和服务端地址
 *
 */
public class MediaMessage extends IMMessage {

    private String mPath; // 本地文件路径
    private String mUrl;  // 服务端文件地址

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void copyTo(MediaMessage message) {
        super.copyTo(message);
        message.mPath = mPath;
        message.mUrl = mUrl;
    }
}
