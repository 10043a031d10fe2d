/*
 * Holds one session row: the session key, its unread count and a copy of its last message's
 * columns inherited from the message bean. Clone goes through the superclass clone and only
 * narrows the type. Equality compares the key, unread count, status and the main message columns,
 * with the data bytes compared by content rather than by reference.
 */
package com.sankuai.xm.im.db.bean;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;

import java.util.Arrays;

/**
 * 会话表 session 的一行: 会话键, 未读数和会话的最后一条消息
 *
 * 行的主键是会话键 key: 保存同一会话的新最后一条消息时替换旧行
 */
@Table(name = "session")
public class DBSession extends DBMessage implements Cloneable {

    @Column(name = "key", primaryKey = true)
    private String mKey;        // 会话键 SessionId.getIDKey()
    @Column(name = "unread")
    private int mUnRead;        // 未读数

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getUnRead() {
        return mUnRead;
    }

    public void setUnRead(int unRead) {
        mUnRead = unRead;
    }

    @Override
    public DBSession clone() {
        try {
            return (DBSession) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the error keeps clone free of a
            // checked exception for callers.
            throw new AssertionError(e);
        }
    }

    /**
     * 键, 未读数, 状态和最后一条消息都相同时两个会话相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DBSession)) {
            return false;
        }
        DBSession other = (DBSession) o;
        return mUnRead == other.mUnRead
                && mMsgStatus == other.mMsgStatus
                && mMsgId == other.mMsgId
                && mCts == other.mCts
                && mSts == other.mSts
                && mMsgType == other.mMsgType
                && equal(mKey, other.mKey)
                && equal(mMsgUuid, other.mMsgUuid)
                && equal(mContent, other.mContent)
                && equal(mExtension, other.mExtension)
                && Arrays.equals(mData, other.mData);
    }

    @Override
    public int hashCode() {
        // Hashes only the key, which agrees with equals because equal sessions always have equal
        // keys; sessions of one key that differ in unread count or last message share a hash.
        return mKey == null ? 0 : mKey.hashCode();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
