package com.sankuai.xm.im.message.bean;

/**
 * 多链接消息
 *
 */
public class MultiLinkMessage extends IMMessage {

    private String mContent;  // 链接列表内容(JSON)
    private short mNum;       // 链接数

    public MultiLinkMessage() {
        setMsgType(7);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public short getNum() {
        return mNum;
    }

    public void setNum(short num) {
        mNum = num;
    }
}
