/*
 * Pairs a session's last message with its unread count; the id and key are not stored but derived
 * on each call from that message, so they follow every setIMMessage and stay null until a message
 * is set.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

/**
 * 会话: 会话中最后一条消息和未读数
 */
public class Session {

    private IMMessage mIMMessage; // 最后一条消息
    private int mUnRead = 0;      // 未读数

    public IMMessage getIMMessage() {
        return mIMMessage;
    }

    public void setIMMessage(IMMessage message) {
        mIMMessage = message;
    }

    public int getUnRead() {
        return mUnRead;
    }

    public void setUnRead(int unRead) {
        mUnRead = unRead;
    }

    /**
     * 会话id, 由最后一条消息得出
     */
    public SessionId getSessionId() {
        return mIMMessage == null ? null : SessionId.obtain(mIMMessage);
    }

    /**
     * 会话的唯一键
     */
    public String getKey() {
        SessionId sessionId = getSessionId();
        // Both getters call SessionId.obtain each time, so nothing is kept in the session itself.
        return sessionId == null ? null : sessionId.getIDKey();
    }
}
