/*
 * Message carrying an arbitrary byte array; setData returns this so calls can be chained.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 通用数据消息
 *
 * 可传递任意数据
 *
 */
public class GeneralMessage extends IMMessage {

    private byte[] mData; // byte数据

    public GeneralMessage() {
        setMsgType(IMConstant.Message.TYPE_GENERAL);
    }

    public byte[] getData() {
        return mData;
    }

    public GeneralMessage setData(byte[] mData) {
        this.mData = mData;
        return this;
    }

    public void copyTo(GeneralMessage message){
        super.copyTo(message);
        // Only the array reference is assigned, so the source and the copy share one byte array.
        message.mData = mData;
    }

}
