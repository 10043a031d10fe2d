package com.sankuai.xm.chatkit.msg.entity;

/**
 * Body of an emotion (big smiley) message
 */
public class ChatKitEmotionInfo {

    public String name;       //smiley name
    public String type;       //smiley type
}
