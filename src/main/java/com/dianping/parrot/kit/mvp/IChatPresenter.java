/*
 * Operations the chat screen calls on its presenter. In ChatPresenter, onCreate must come first
 * because it sets the identities and starts the message queue the other calls rely on.
 */
package com.dianping.parrot.kit.mvp;

import com.dianping.models.BusinessCardDO;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;

import java.util.Vector;

public interface IChatPresenter extends IPresenter {

    public void onCreate(String selfId, String peerId, String selfName,
                            String selfLogo, String peerName, String peerLogo, int chatType);
    public void sendMessage(final BaseMessage message);
    public void reSendMessage(final BaseMessage message);
    public void sendMessages(final Vector<BaseMessage> imMessageDataLists);
    /**
     * ChatPresenter treats this flag as a forced refresh and passes it to the data layer.
     */
    public void queryQuickReply(boolean fromNearBy);
    public void pullMessage(final int status, final boolean isShowEnd, final boolean isForce, final ReceiveCallBackWithStatus.PullType type);
    public void pullNewMessage();
    /**
     * In ChatPresenter the message is shown at once and sent later on a background thread.
     */
    public void sendMessagePreview(final BaseMessage message);
    public void updateChatStatus();

    public void getBusinessCard(ReceiveCallBack<BusinessCardDO> callBack);
    public void insertQuickReplay(String content);
    public void doGetOnlineChatFunctions();
    public void getDespositPermission(ReceiveCallBack<ImOrderPermissionDO> callBack);

}
