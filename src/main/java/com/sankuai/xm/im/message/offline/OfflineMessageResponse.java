/*
 * Carries one page of offline results for a category from the HTTP callback to the IO-thread
 * handler. The three lists start empty, and mAllMessages is set only on the last page.
 */
package com.sankuai.xm.im.message.offline;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.notice.bean.IMNotice;

import java.util.ArrayList;
import java.util.List;

public class OfflineMessageResponse {
    int mCategory;
    List<IMMessage> mAllMessages;
    List<IMMessage> mMessages; //所有的消息
    List<IMNotice> mNotices; //所有的通知
    List<IMMessage> mCancelMessages; //所有撤回的消息

    public OfflineMessageResponse(int category) {
        this.mCategory = category;
        mMessages = new ArrayList<>();
        mNotices = new ArrayList<>();
        mCancelMessages = new ArrayList<>();
    }
}
