/*
 * Presenter for the conversation list, with one call for configuration and one to pull the list.
 */
package com.dianping.parrot.kit.mvp;

public interface IUserChatListPresenter extends IPresenter {
    void userChatListConfig();
    void pullUserChatList();
}
