/*
 * Carries an event notice as text plus an int type code. The constructor tags it with the event
 * message-type constant, and an unset type reads as 0.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 事件消息
 *
 */
public class EventMessage extends IMMessage {

    private String mText;  // 事件文本
    private int mType;     // 事件类型

    public EventMessage() {
        setMsgType(IMConstant.Message.TYPE_EVENT);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
