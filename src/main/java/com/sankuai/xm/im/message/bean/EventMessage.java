package com.sankuai.xm.im.message.bean;

/**
 * 事件消息
 *
 */
public class EventMessage extends IMMessage {

    private String mText;  // 事件文本
    private int mType;     // 事件类型

    public EventMessage() {
        setMsgType(12);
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
