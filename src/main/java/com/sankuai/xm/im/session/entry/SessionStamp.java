/*
 * A tinyorm row of the session_stamp table that maps a session key to the largest server timestamp
 * seen for it.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;

/**
 * 会话时间戳: 会话中收到的最大服务端时间戳
 */
@Table(name = "session_stamp")
public class SessionStamp {

    /**
     * As the primary key, each chat key has at most one row.
     */
    @Column(name = "chatKey", primaryKey = true)
    private String mChatKey;    // 会话键 SessionId.getIDKey()
    @Column(name = "maxSts")
    private long mMaxSts;       // 最大服务端时间戳

    public String getChatKey() {
        return mChatKey;
    }

    public void setChatKey(String chatKey) {
        mChatKey = chatKey;
    }

    public long getMaxSts() {
        return mMaxSts;
    }

    public void setMaxSts(long maxSts) {
        mMaxSts = maxSts;
    }
}
