/*
 * Carries a message search: the keyword, an optional session to limit it to, and paging by offset
 * and limit. The setters store values without checks.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.session.SessionId;

/**
 * 消息搜索请求: 关键字, 可选的会话范围和分页
 *
 */
public class SearchMessageRequest {

    private String mSearchKey;      // 搜索关键字
    private SessionId mSessionId;   // 只搜该会话, null 为全部会话
    /**
     * The defaults ask for the first page of 20 hits; offset 40 with limit 20 asks for hits 41 to
     * 60.
     */
    private int mOffset = 0;
    private int mLimit = 20;

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    public SessionId getSessionId() {
        return mSessionId;
    }

    public void setSessionId(SessionId sessionId) {
        mSessionId = sessionId;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }
}
