/*
 * Extends the media message with file details: name, format, download token and shared-link id.
 * The constructor tags the instance with the file message-type constant.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 文件消息
 *
 */
public class FileMessage extends MediaMessage {

    /**
     * All four strings start as null and are stored without checks, so readers must handle values
     * that were never set.
     */
    private String mName;    // 文件名
    private String mFormat;  // 文件格式
    private String mToken;   // 下载token
    private String mLinkId;  // 分享文件的link id

    public FileMessage() {
        setMsgType(IMConstant.Message.TYPE_FILE);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public void setLinkId(String linkId) {
        mLinkId = linkId;
    }
}
