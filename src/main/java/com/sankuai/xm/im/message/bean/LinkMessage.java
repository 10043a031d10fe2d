/*
 * Holds a single-link message: the link, title, image address and summary are plain string fields
 * with getters and setters. The constructor sets the link message type, so a new instance reports
 * that type before any field is filled.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 单链接消息
 *
 */
public class LinkMessage extends IMMessage {

    private String mLink;     // 链接
    private String mTitle;    // 标题
    private String mImage;    // 图片地址
    private String mContent;  // 摘要

    public LinkMessage() {
        setMsgType(IMConstant.Message.TYPE_LINK);
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
