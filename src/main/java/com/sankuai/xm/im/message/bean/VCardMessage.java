/*
 * Holds a contact-card message: the uid the card points to, a name, an account string, and a short
 * type and subtype. The constructor sets the vcard message type. getType returns the card's own
 * type, which is separate from the getMsgType inherited from the message root.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 名片消息
 *
 */
public class VCardMessage extends IMMessage {

    private long mUid;        // 名片对应的uid
    private String mName;     // 名称
    private String mAccount;  // 账号
    private short mType;      // 名片类型
    private short mSubType;   // 名片子类型

    public VCardMessage() {
        setMsgType(IMConstant.Message.TYPE_VCARD);
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public short getType() {
        return mType;
    }

    public void setType(short type) {
        mType = type;
    }

    public short getSubType() {
        return mSubType;
    }

    public void setSubType(short subType) {
        mSubType = subType;
    }
}
