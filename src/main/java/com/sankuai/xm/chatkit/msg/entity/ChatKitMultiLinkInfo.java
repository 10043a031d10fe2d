package com.sankuai.xm.chatkit.msg.entity;

/**
 * Body of a multi-link (articles) message
 */
public class ChatKitMultiLinkInfo {

    public String content;    //articles, a JSON array string
    public short num;         //number of articles
}
