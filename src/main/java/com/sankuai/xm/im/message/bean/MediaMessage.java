/*
 * Base for media messages. It adds a local file path, a server URL, a byte size and an operation
 * type to the fields inherited from IMMessage. copyTo carries all four over to another media
 * message after the parent copy.
 */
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
    private long mSize;   // 文件大小(字节)
    private int mOperationType = 0; // 操作类型: 1复制消息 2复制文件 3拷贝分享文件 4上传本地文件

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

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public void setOperationType(int operationType) {
        this.mOperationType = operationType;
    }

    /**
     * The parent copy runs first so the shared message fields are set on the target. The four
     * media fields are then assigned directly, overwriting whatever the target held, including
     * with null or 0.
     */
    public void copyTo(MediaMessage message) {
        super.copyTo(message);
        message.mPath = mPath;
        message.mUrl = mUrl;
        message.mSize = mSize;
        message.mOperationType = mOperationType;
    }
}
