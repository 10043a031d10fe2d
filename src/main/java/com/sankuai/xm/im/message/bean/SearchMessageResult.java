/*
 * Returns the outcome of a search: the request it answers, the messages of the current page and
 * the total hit count across all pages. Comparing offset plus page size with the total shows
 * whether more pages remain.
 */
package com.sankuai.xm.im.message.bean;

import java.util.List;

/**
 * 消息搜索结果: 命中的消息和命中总数
 *
 */
public class SearchMessageResult {

    private SearchMessageRequest mRequest;  // 对应的请求
    private List<IMMessage> mMessages;      // 本页命中的消息
    private int mTotal;                     // 命中总数

    public SearchMessageRequest getRequest() {
        return mRequest;
    }

    public void setRequest(SearchMessageRequest request) {
        mRequest = request;
    }

    public List<IMMessage> getMessages() {
        return mMessages;
    }

    public void setMessages(List<IMMessage> messages) {
        mMessages = messages;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}
