/*
 * Pairs a SessionId with an integer opt for a mark-read request; both setters return this so calls
 * chain, e.g. new MarkRead().setSessionId(id).setOpt(1).
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.session.SessionId;

/**
 * 单个会话，设置已读
 */

public class MarkRead {
    private SessionId sessionId; //会话
    private int opt;

    public SessionId getSessionId() {
        return sessionId;
    }

    public MarkRead setSessionId(SessionId sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public int getOpt() {
        return opt;
    }

    public MarkRead setOpt(int opt) {
        this.opt = opt;
        return this;
    }
}
