/*
 * Holds a message of a type with no dedicated class, keeping its content as text; it can take over
 * the common fields of another message.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 未知类型消息
 *
 */
public class UNKnownMessage extends IMMessage {

    private String mStringData;  // 原始内容的文本形式

    public UNKnownMessage() {
        setMsgType(IMConstant.Message.TYPE_UNKNOWN);
    }

    public String getStringData() {
        return mStringData;
    }

    public void setStringData(String stringData) {
        mStringData = stringData;
    }

    /**
     * 拷贝另一条消息的公共字段, 类型仍为未知(100)
     */
    public void copyFrom(IMMessage message) {
        message.copyTo(this);
        // Set after the copy so the type stays unknown even if the copy brought over the source's
        // type.
        setMsgType(IMConstant.Message.TYPE_UNKNOWN);
    }
}
