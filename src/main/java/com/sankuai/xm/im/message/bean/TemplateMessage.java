/*
 * Holds a template message: the template name, a content title, the content, and a link with its
 * display name. All are plain strings with getters and setters that store values without checks.
 * The constructor sets the custom message type, so a new instance reports that type before any
 * field is filled.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 模板(自定义)消息
 *
 */
public class TemplateMessage extends IMMessage {

    private String mTemplateName;  // 模板名
    private String mContentTitle;  // 内容标题
    private String mContent;       // 内容
    private String mLink;          // 链接
    private String mLinkName;      // 链接名

    public TemplateMessage() {
        setMsgType(IMConstant.Message.TYPE_CUSTOM);
    }

    public String getTemplateName() {
        return mTemplateName;
    }

    public void setTemplateName(String templateName) {
        mTemplateName = templateName;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public void setContentTitle(String contentTitle) {
        mContentTitle = contentTitle;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLinkName() {
        return mLinkName;
    }

    public void setLinkName(String linkName) {
        mLinkName = linkName;
    }
}
