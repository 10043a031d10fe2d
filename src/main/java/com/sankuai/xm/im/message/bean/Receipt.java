/*
 * Stores the receipt state of one message as a row keyed by msgUuid, and tinyorm Column
 * annotations map each field to a column of the same name. The uid lists are kept as JSON array
 * strings and the counts as separate ints. The setters do not keep a list and its count in step,
 * so callers set both. stamp holds the time of the last update.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.base.tinyorm.Column;

/**
 * 消息回执: 已收到和未收到回执的成员
 *
 */
public class Receipt {

    /**
     * This is the only primaryKey column, so there is one receipt row per message uuid.
     */
    @Column(name = "msgUuid", primaryKey = true)
    protected String mMsgUuid;          // 消息uuid
    @Column(name = "msgId")
    protected long mMsgId;              // 服务端消息id
    @Column(name = "receiptUids")
    protected String mReceiptUids;      // 已回执的uid列表(JSON数组)
    @Column(name = "unReceiptUids")
    protected String mUnReceiptUids;    // 未回执的uid列表(JSON数组)
    /**
     * The counts are read directly, without parsing the uid list strings.
     */
    @Column(name = "receiptCount")
    protected int mReceiptCount;        // 已回执数
    @Column(name = "unReceiptCount")
    protected int mUnReceiptCount;      // 未回执数
    @Column(name = "stamp")
    protected long mStamp;              // 更新时间

    public String getMsgUuid() {
        return mMsgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        mMsgUuid = msgUuid;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public void setMsgId(long msgId) {
        mMsgId = msgId;
    }

    public String getReceiptUids() {
        return mReceiptUids;
    }

    public void setReceiptUids(String receiptUids) {
        mReceiptUids = receiptUids;
    }

    public String getUnReceiptUids() {
        return mUnReceiptUids;
    }

    public void setUnReceiptUids(String unReceiptUids) {
        mUnReceiptUids = unReceiptUids;
    }

    public int getReceiptCount() {
        return mReceiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        mReceiptCount = receiptCount;
    }

    public int getUnReceiptCount() {
        return mUnReceiptCount;
    }

    public void setUnReceiptCount(int unReceiptCount) {
        mUnReceiptCount = unReceiptCount;
    }

    public long getStamp() {
        return mStamp;
    }

    public void setStamp(long stamp) {
        mStamp = stamp;
    }
}
