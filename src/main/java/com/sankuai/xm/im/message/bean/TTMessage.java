/*
 * Holds a message whose only payload is a byte array. The constructor sets the TT type, and
 * getData returns the stored array itself.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * TT消息
 *
 * 透传消息: 不入库, 不进会话, 收到后直接交给TT消息监听
 *
 */
public class TTMessage extends IMMessage {

    private byte[] mData; // 透传数据

    public TTMessage() {
        setMsgType(IMConstant.Message.TYPE_TT);
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
