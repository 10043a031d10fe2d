package com.sankuai.xm.chatkit.msg.entity;

/**
 * Body of an event message
 */
public class ChatKitEventInfo {

    public CharSequence text; //event text
    public int type;          //event type
}
