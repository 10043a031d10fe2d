/*
 * Stores the read position of one session across devices as a row keyed by the session's id key.
 * setSessionId spreads a SessionId into five session columns plus the key. getSessionId rebuilds a
 * SessionId from those five columns through SessionId.obtain. transfer2DBObj copies every column
 * into a DBSyncRead, and toString prints the key and the four timestamps.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.im.db.bean.DBSyncRead;
import com.sankuai.xm.im.session.SessionId;

/**
 * 多端已读同步: 一个会话在各端已读到的位置
 *
 * rsts/rcts 为服务端同步来的已读服务端/客户端时间戳, lsts/lcts 为本端已读时间戳
 *
 */
public class SyncRead {

    @Column(name = "chatKey", primaryKey = true)
    protected String mChatKey;      // 会话键 SessionId.getIDKey()
    @Column(name = "chatId")
    protected long mChatId;
    @Column(name = "peerUid")
    protected long mPeerUid;
    @Column(name = "category")
    protected int mCategory;
    @Column(name = "peerAppid")
    protected short mPeerAppid;
    @Column(name = "channel")
    protected short mChannel;
    @Column(name = "rsts")
    protected long mRsts;
    @Column(name = "rcts")
    protected long mRcts;
    @Column(name = "lsts")
    protected long mLsts;
    @Column(name = "lcts")
    protected long mLcts;

    public SyncRead() {
    }

    /**
     * Fills the session columns and key at construction; a null sessionId throws
     * NullPointerException inside setSessionId.
     */
    public SyncRead(SessionId sessionId) {
        setSessionId(sessionId);
    }

    /**
     * 由会话字段得出的会话id
     */
    public SessionId getSessionId() {
        // A new SessionId is built on each call from the five stored columns, not from mChatKey,
        // so setChatKey alone does not change the result.
        return SessionId.obtain(mChatId, mPeerUid, mCategory, mPeerAppid, mChannel);
    }

    public void setSessionId(SessionId sessionId) {
        mChatId = sessionId.getChatId();
        // The session's sub-chat id goes into the peerUid column, and getSessionId passes it back
        // in the same argument position.
        mPeerUid = sessionId.getSubChatId();
        mCategory = sessionId.getCategory();
        mPeerAppid = sessionId.getPeerAppId();
        mChannel = sessionId.getChannel();
        // The key comes from the same sessionId, so it matches the five columns; setChatKey
        // afterwards changes only the key.
        mChatKey = sessionId.getIDKey();
    }

    public String getChatKey() {
        return mChatKey;
    }

    public void setChatKey(String chatKey) {
        mChatKey = chatKey;
    }

    public short getPeerAppid() {
        return mPeerAppid;
    }

    public void setPeerAppid(short peerAppid) {
        mPeerAppid = peerAppid;
    }

    public short getChannel() {
        return mChannel;
    }

    public void setChannel(short channel) {
        mChannel = channel;
    }

    public long getRsts() {
        return mRsts;
    }

    public void setRsts(long rsts) {
        mRsts = rsts;
    }

    public long getRcts() {
        return mRcts;
    }

    public void setRcts(long rcts) {
        mRcts = rcts;
    }

    public long getLsts() {
        return mLsts;
    }

    public void setLsts(long lsts) {
        mLsts = lsts;
    }

    public long getLcts() {
        return mLcts;
    }

    public void setLcts(long lcts) {
        mLcts = lcts;
    }

    /**
     * 转成数据库对象
     */
    public DBSyncRead transfer2DBObj() {
        // Copies all ten columns one to one into a new DBSyncRead on each call, so changes to the
        // returned object do not reach this one.
        DBSyncRead dbSyncRead = new DBSyncRead();
        dbSyncRead.mChatKey = mChatKey;
        dbSyncRead.mChatId = mChatId;
        dbSyncRead.mPeerUid = mPeerUid;
        dbSyncRead.mCategory = mCategory;
        dbSyncRead.mPeerAppid = mPeerAppid;
        dbSyncRead.mChannel = mChannel;
        dbSyncRead.mRsts = mRsts;
        dbSyncRead.mRcts = mRcts;
        dbSyncRead.mLsts = mLsts;
        dbSyncRead.mLcts = mLcts;
        return dbSyncRead;
    }

    @Override
    public String toString() {
        return "SyncRead{chatKey='" + mChatKey + "', rsts=" + mRsts + ", rcts=" + mRcts
                + ", lsts=" + mLsts + ", lcts=" + mLcts + '}';
    }
}
