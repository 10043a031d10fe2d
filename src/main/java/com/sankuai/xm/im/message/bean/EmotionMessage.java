/*
 * Carries an emotion identified by three strings: group, type and name. The constructor tags it
 * with the emotion message-type constant, and each string stays null until its setter is called.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 表情消息
 *
 */
public class EmotionMessage extends IMMessage {

    private String mGroup;  // 表情组
    private String mType;   // 表情类型
    private String mName;   // 表情名

    public EmotionMessage() {
        setMsgType(IMConstant.Message.TYPE_EMOTION);
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
