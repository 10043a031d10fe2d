package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImSendGroupDo;

/**
 * Result of the query for the send functions ("+" panel) the server allows in a chat.
 */
public interface InitChatFunctionCallBack {
    void onSuccess(ImSendGroupDo[] imSendGroupDos);

    void onFailure();
}
