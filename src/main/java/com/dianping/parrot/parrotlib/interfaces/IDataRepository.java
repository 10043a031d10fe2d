/*
 * Declares the remote operations of the chat feature: fetching chat functions, sending and pulling
 * messages, managing quick replies, updating read and chat status, loading chat lists and fetching
 * business cards. Every method returns void, and all but updateChatStatus return their results
 * through a callback argument.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.callback.SendCallBack;

public interface IDataRepository {

    void doGetOnlineChatFunctions(String shopId, String shopByUserAccountId, InitChatFunctionCallBack callBack);

    void sendMessage(ISendMessage message, SendCallBack callBack);

    void queryQuickReply(boolean address, ReceiveCallBack callBack);

    void insertQuickReplay(String content, ReceiveCallBack callBack);

    void deleteQuickReplay(int replayId, ReceiveCallBack callBack);

    void updateQuickReply(int replayId, String content, ReceiveCallBack callBack);

    void updateUnReadStatus(String messageIds, String shopId, String userId, ReceiveCallBack callBack);

    void despositPermission(String s, ReceiveCallBack receiveCallBack);

    void pullUserChatList(ReceiveCallBack callBack);

    /**
     * There is no callback here, so a caller cannot learn the outcome through this interface.
     */
    void updateChatStatus(String shopId, String shopByUserAccountId, int type);

    void getUnReadMessageStatus(ReceiveCallBack callBack);

    void userChatListConfig(ReceiveCallBack callBack);

    /**
     * Only this method uses ReceiveCallBackWithStatus instead of ReceiveCallBack.
     */
    void pullMessage(IPullMessage message, ReceiveCallBackWithStatus callBack);

    void getBusinessCard(String agentId, ReceiveCallBack callBack);
}
