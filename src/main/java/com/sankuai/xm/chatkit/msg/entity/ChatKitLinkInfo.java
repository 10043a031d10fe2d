package com.sankuai.xm.chatkit.msg.entity;

/**
 * Body of a single link message
 */
public class ChatKitLinkInfo {

    public String title;      //title
    public String content;    //summary
    public String image;      //picture URL
    public String link;       //link target
}
