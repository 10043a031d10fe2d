/*
 * Callbacks for the conversation-list screen: list results or an error text, the title's pin
 * state, and its Context.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ImUserChatItem;

public interface IUserChatView {
    void onGetUserChatListFail(String error);
    void onGetUserChatListSuccess(ImUserChatItem[] chatItems);
    void setRightTitle(boolean ispinned, String pinType, String setType);

    Context getContext();
}
