/*
 * A plain data holder for one notice: each field is only stored and returned by its getter and
 * setter pair, with no checks, defaults beyond Java's zero and null, or derived values.
 */
package com.sankuai.xm.im.notice.bean;

/**
 * 通知: 服务端透传给客户端, 不入库也不进会话
 *
 */
public class IMNotice {

    private int mCategory;      // 会话类型: 1单聊 2群聊 5客服
    private int mType;          // 通知类型
    private long mFromUid;
    private long mToUid;        // 单聊为接收方uid, 群聊为群id
    /**
     * The app ids and the channel are 16-bit shorts, so a caller holding an int must cast, and any
     * value above 32767 wraps to a negative number.
     */
    private short mFromAppId;
    private short mToAppId;
    private short mChannel;
    private String mData;       // 通知内容
    private long mCts;

    public int getCategory() {
        return mCategory;
    }

    /**
     * Any int is accepted; nothing here checks it against the category values listed on the field.
     */
    public void setCategory(int category) {
        mCategory = category;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getFromUid() {
        return mFromUid;
    }

    public void setFromUid(long fromUid) {
        mFromUid = fromUid;
    }

    public long getToUid() {
        return mToUid;
    }

    public void setToUid(long toUid) {
        mToUid = toUid;
    }

    public short getFromAppId() {
        return mFromAppId;
    }

    public void setFromAppId(short fromAppId) {
        mFromAppId = fromAppId;
    }

    public short getToAppId() {
        return mToAppId;
    }

    public void setToAppId(short toAppId) {
        mToAppId = toAppId;
    }

    public short getChannel() {
        return mChannel;
    }

    public void setChannel(short channel) {
        mChannel = channel;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public long getCts() {
        return mCts;
    }

    public void setCts(long cts) {
        mCts = cts;
    }
}
