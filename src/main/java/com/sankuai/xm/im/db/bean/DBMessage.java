package com.sankuai.xm.im.db.bean;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.im.message.bean.Message;

/**
 * 消息表的一行, 以 msgUuid 为键; 各会话类型的表由其子类指定
 *
 * 公共字段为 Message 的列; 各消息类型特有的内容存在 content 列(文本消息为文本, 其他类型为其字段的JSON),
 * 通用消息的数据存在 data 列.
 */
public class DBMessage extends Message {

    @Column(name = "content")
    protected String mContent;  // 类型内容
    @Column(name = "data")
    protected byte[] mData;     // 通用消息数据

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
