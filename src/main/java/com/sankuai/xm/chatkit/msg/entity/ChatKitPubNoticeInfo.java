/*
 * Describes a public notice message with a title, content, a link, and an image that has both a
 * remote address and a local path. toString lists every field, so a null field shows up as the
 * text "null".
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitPubNoticeInfo {

    public String title;    //标题

    public String image;    //图片地址

    public String content;  //消息内容

    public String link;     //消息链接

    public String imagePath;    //本地地址

    @Override
    public String toString() {
        return "ChatKitPubNoticeInfo{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }
}
