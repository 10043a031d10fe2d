/*
 * Holds a message carrying several links: the link list is a single JSON content string, and a
 * separate short field gives the link count. Both are set independently, and the constructor sets
 * the multi-link type.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 多链接消息
 *
 */
public class MultiLinkMessage extends IMMessage {

    private String mContent;  // 链接列表内容(JSON)
    private short mNum;       // 链接数

    public MultiLinkMessage() {
        setMsgType(IMConstant.Message.TYPE_MULTI_LINK);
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
