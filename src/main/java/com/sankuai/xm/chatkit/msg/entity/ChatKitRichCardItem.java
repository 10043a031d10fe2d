/*
 * Mutable holder of one article's four strings, each read and written only through its getter and
 * setter; none is checked or defaulted, so each stays null until set.
 */
package com.sankuai.xm.chatkit.msg.entity;

/**
 * One article of a multi-link message
 */
public class ChatKitRichCardItem {

    private String title;
    private String image;
    private String content;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
