/*
 * Identifies one IM conversation by chat id, peer uid, peer app id, category, sub-category and
 * channel, and carries it between Android components as a Parcelable. The two obtain factories
 * build an id from raw values or from a Message; both force the peer app id to 0 for CATEGORY_PUB
 * and pass the channel through MessageUtils.getSuitableChannel. Equality, hashCode and getIDKey
 * use only chat id, peer uid, channel and category, so ids differing only in peer app id or
 * sub-category count as the same session. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.sankuai.xm.im.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.utils.MessageUtils;

/**
 * IM会话id
 *
 */
public class SessionId implements Parcelable {

    private long    mChatId;               // 会话chatId
    private long    mPeerUid;              // 单聊时peerUid
    private short   mPeerAppId;            // 对方AppId
    private int     mCategory;             // 会话类型{@link SessionCategory}
    private int     mSubCategory;          // 子类型 {@link PubCategory}
    private short   mChannel;              // 渠道ID {@link ClientType}

    public static final Parcelable.Creator<SessionId> CREATOR = new Parcelable.Creator<SessionId>() {
        public SessionId createFromParcel(Parcel source) {
            return new SessionId(source);
        }

        public SessionId[] newArray(int size) {
            return new SessionId[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, and narrows the two shorts back
     * from the ints they travel as; reordering one side without the other shifts every later
     * field.
     */
    protected SessionId (Parcel source) {
       mChatId = source.readLong();
       mPeerUid = source.readLong();
       mPeerAppId = (short)source.readInt();
       mCategory = source.readInt();
       mSubCategory = source.readInt();
       mChannel = (short)source.readInt();
    }

    public SessionId() {

    }

    /**
     * Sub-category is set only for CATEGORY_PUB and otherwise stays 0; e.g. obtain(100, 0,
     * CATEGORY_PUB, 7, ch) yields peer app id 0 and sub-category 4, while a non-zero peerUid
     * yields 5.
     */
    public static SessionId obtain(long chatId, long peerUid, int type, short appId, short channel) {
        SessionId sessionId = new SessionId();
        sessionId.mChatId = chatId;
        sessionId.mPeerUid = peerUid;
        sessionId.mCategory = type;
        // 公众号会话(类型3)不区分对方AppId
        sessionId.mPeerAppId = (sessionId.mCategory == IMConstant.Message.CATEGORY_PUB)
                                   ? (short) 0 : appId;
        // Runs after the category is assigned because the suitable channel depends on it, so the
        // stored channel may differ from the argument.
        sessionId.mChannel = MessageUtils.getSuitableChannel(channel, sessionId.mCategory);

        if (sessionId.mCategory == IMConstant.Message.CATEGORY_PUB) {
            sessionId.mSubCategory = peerUid == 0L
                                         ? 4 : 5;
        }
        return sessionId;
    }

    /**
     * Unlike the raw overload, the sub-category is copied from the message's pub category for
     * every category.
     */
    public static SessionId obtain(Message message) {
        SessionId sessionId = new SessionId();
        sessionId.mChatId = message.getChatId();
        sessionId.mPeerUid = message.getPeerUid();
        sessionId.mCategory = message.getCategory();
        sessionId.mPeerAppId = (sessionId.mCategory == IMConstant.Message.CATEGORY_PUB)
                                   ? (short) 0 : message.getPeerAppId();
        sessionId.mChannel = MessageUtils.getSuitableChannel(message.getChannel(), sessionId.mCategory);
        sessionId.mSubCategory = message.getPubCategory();
        return sessionId;
    }

    public long getChatId() {
        return mChatId;
    }

    public void setChatId(long chatId) {
        this.mChatId = chatId;
    }

    /**
     * The sub chat id accessors read and write the peer uid field.
     */
    public long getSubChatId() {
        return mPeerUid;
    }

    public void setSubChatId(long subChatId) {
        this.mPeerUid = subChatId;
    }

    public short getPeerAppId() {
        return mPeerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.mPeerAppId = peerAppId;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int type) {
        this.mCategory = type;
    }

    public short getChannel() {
        return mChannel;
    }

    public SessionId setChannel(short mChannel) {
        this.mChannel = mChannel;
        return this;
    }

    public int getSubCategory() {
        return mSubCategory;
    }

    public SessionId setSubCategory(int mSubCategory) {
        this.mSubCategory = mSubCategory;
        return this;
    }

    /**
     * 获取id，主要为UI层提供暂时唯一标识，标识会话
     * @return
     */
    public String getIDKey() {
        // Joins the same four fields equals compares, e.g. chat 100, peer 0, channel 2, category 1
        // gives "100_0_2_1".
        return mChatId + "_" + mPeerUid + "_" + mChannel + "_" + mCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionId sessionId = (SessionId) o;

        return mChatId == sessionId.mChatId
                && mPeerUid == sessionId.mPeerUid
                && mChannel == sessionId.mChannel
                && mCategory == sessionId.mCategory;
    }

    @Override
    public int hashCode() {
        // Folds each long's upper 32 bits into its lower 32, then combines the four equals fields
        // with multiplier 31, keeping hashCode consistent with equals.
        int result = (int) (mChatId ^ (mChatId >>> 32));
        result = 31 * result + (int) (mPeerUid ^ (mPeerUid >>> 32));
        result = 31 * result + (int) mChannel;
        result = 31 * result + mCategory;
        return result;
    }

    @Override
    public SessionId clone() {
        // Builds a fresh instance instead of calling super.clone and copies all six fields,
        // including the two that equals ignores.
        SessionId sessionId = new SessionId();
        sessionId.mChatId = mChatId;
        sessionId.mPeerUid = mPeerUid;
        sessionId.mCategory = mCategory;
        sessionId.mPeerAppId = mPeerAppId;
        sessionId.mChannel = mChannel;
        sessionId.mSubCategory = mSubCategory;
        return sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; shorts are widened to int here.
        dest.writeLong(this.mChatId);
        dest.writeLong(this.mPeerUid);
        dest.writeInt((int)this.mPeerAppId);
        dest.writeInt(this.mCategory);
        dest.writeInt(this.mSubCategory);
        dest.writeInt((int)this.mChannel);
    }
}
