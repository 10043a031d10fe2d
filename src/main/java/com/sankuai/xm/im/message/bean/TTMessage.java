package com.sankuai.xm.im.message.bean;

/**
 * TT消息
 *
 * 透传消息: 不入库, 不进会话, 收到后直接交给TT消息监听
 *
 */
public class TTMessage extends IMMessage {

    private byte[] mData; // 透传数据

    public TTMessage() {
        setMsgType(-1);
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
