/*
 * Holds a notice message with a title, content, image address, link and the local path of the
 * image, all plain strings with getters and setters. The constructor sets the notice type. The
 * image address and local path are separate fields, so setting one leaves the other unchanged.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 通知消息
 *
 */
public class NoticeMessage extends IMMessage {

    private String mTitle;    // 标题
    private String mContent;  // 内容
    private String mImage;    // 图片地址
    private String mLink;     // 链接
    private String mPath;     // 图片本地路径

    public NoticeMessage() {
        setMsgType(IMConstant.Message.TYPE_NOTICE);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
