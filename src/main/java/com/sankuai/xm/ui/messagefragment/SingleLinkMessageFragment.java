/*
 * Builds chat-list rows for link messages, choosing between two view kinds. In a pub session, a
 * message whose sender uid equals the chat id goes to getChatPubLinkMsgView, which uses a
 * ChatSingleLinkMsgView with a visible stamp. Every other message goes to
 * getChatSingleLinkMsgView, which uses a ChatLinkMsgView and fills sender name and avatar from a
 * vCard lookup. Both paths reuse a recycled view only when the provider's layout config still
 * matches its style and content layout, then bind the message, apply error state and time, and tag
 * the view with a SessionAdapter.SingleLinkView.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.LinkMsgProvider;
import com.sankuai.xm.ui.session.provider.SingleLinkMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class SingleLinkMessageFragment extends MessageFragment implements MessageInterface {

    public static int TYPE = 6;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo) {
        // The pub layout needs both conditions: SessionCenter reports a pub session and the sender
        // uid equals the chat id. In such a session a message from any other uid, including the
        // current user, takes the ordinary link view.
        if(SessionCenter.getInstance().isPub() && messageInfo.getFromUid() ==  messageInfo.getChatId()){
            return getChatPubLinkMsgView(adapter, convertView , position, messageInfo);
        }else{
            return getChatSingleLinkMsgView(adapter, convertView, position, messageInfo);
        }
    }

    public ChatSingleLinkMsgView getChatPubLinkMsgView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo){
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(messageInfo, null);
        long currentUid = MessageTransferManager.getInstance().getCurrentUid();
        ChatSingleLinkMsgView chatSingleLinkMsgView;
        if(convertView instanceof ChatSingleLinkMsgView){
            chatSingleLinkMsgView = (ChatSingleLinkMsgView)convertView;
            // A null config or a changed position or content resource id forces a new view from
            // getNewSingleLinkMsgView instead of reusing the recycled one.
            MessageLayoutConfig messageLayoutConfig = chatSingleLinkMsgView.getMessageProvider().getMessageLayoutConfig(messageInfo, currentUid);
            if(messageLayoutConfig == null || messageLayoutConfig.getPosition() != chatSingleLinkMsgView.style
                    || messageLayoutConfig.getContentResId() != chatSingleLinkMsgView.messageContentResId){
                chatSingleLinkMsgView = getNewSingleLinkMsgView(chatKitMessage, currentUid);
            }
        }else{
            chatSingleLinkMsgView = getNewSingleLinkMsgView(chatKitMessage, currentUid);
        }
        chatSingleLinkMsgView.bindView(position, chatKitMessage);
        dealMessageBase(chatSingleLinkMsgView, messageInfo.getFromUid() == currentUid);
        dealTime(chatSingleLinkMsgView, messageInfo, position, adapter);
        chatSingleLinkMsgView.setStampVisibility(View.VISIBLE);
        SessionAdapter.SingleLinkView singleLinkView = new SessionAdapter.SingleLinkView();
        singleLinkView.chatSingleLinkMsgView = chatSingleLinkMsgView;
        // The tag names exactly one view: here chatLinkMsgView is null and isPubMsg is true, so
        // code reading the tag can use isPubMsg to know which view field is set.
        singleLinkView.chatLinkMsgView = null;
        singleLinkView.isPubMsg = true;
        singleLinkView.imMessage = messageInfo;
        singleLinkView.type = TYPE;
        chatSingleLinkMsgView.setTag(singleLinkView);

        return chatSingleLinkMsgView;
    }

    public ChatLinkMsgView  getChatSingleLinkMsgView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo){
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(messageInfo, null);
        long currentUid = MessageTransferManager.getInstance().getCurrentUid();
        ChatLinkMsgView chatLinkMsgView;
        if(convertView instanceof  ChatLinkMsgView){
            chatLinkMsgView = (ChatLinkMsgView)convertView;
            // Same reuse test as the pub path, but against ChatLinkMsgView, with getNewLinkMsgView
            // building the replacement.
            MessageLayoutConfig messageLayoutConfig = chatLinkMsgView.getMessageProvider().getMessageLayoutConfig(messageInfo, currentUid);
            if(messageLayoutConfig == null || messageLayoutConfig.getPosition() != chatLinkMsgView.style
                    || messageLayoutConfig.getContentResId() != chatLinkMsgView.messageContentResId){
                chatLinkMsgView = getNewLinkMsgView(chatKitMessage, currentUid);
            }
        }else{
            chatLinkMsgView = getNewLinkMsgView(chatKitMessage, currentUid);
        }
        chatLinkMsgView.bindView(position, chatKitMessage);
        dealMessageBase(chatLinkMsgView, messageInfo.getFromUid() == currentUid);
        dealTime(chatLinkMsgView, messageInfo, position, adapter);
        final SessionAdapter.SingleLinkView singleLinkView = new SessionAdapter.SingleLinkView();
        singleLinkView.chatLinkMsgView = chatLinkMsgView;
        // Mirror of the pub path: only chatLinkMsgView is set and isPubMsg is false.
        singleLinkView.chatSingleLinkMsgView = null;
        singleLinkView.isPubMsg = false;
        singleLinkView.imMessage = messageInfo;
        singleLinkView.type = TYPE;
        chatLinkMsgView.setTag(singleLinkView);
        // A final copy of the view lets the anonymous callback below reach it after this method
        // returns.
        final ChatLinkMsgView msgView = chatLinkMsgView;

        // Sender name and avatar are filled in through a callback on the UI thread. A null result
        // leaves the sender info as bindView left it, as does a result that arrives after the view
        // has been rebound to another message.
        MessageTransferManager.getInstance().getVCardByMessage(messageInfo, new OperationUICallback<UIInfo>() {
            @Override
            public void onResultOnUIThread(final UIInfo uiInfo) {
                if(uiInfo != null && msgView.getTag() == singleLinkView){
                    msgView.setSenderInfo(uiInfo.name, uiInfo.avatarUrl);
                }
            }
        });
        return chatLinkMsgView;
    }

    @NonNull
    private ChatSingleLinkMsgView getNewSingleLinkMsgView(ChatKitMessage chatKitMessage, long currentUid) {
        // Both factories look up the template with the same channel and TYPE, so a template
        // registered for this type is used for the pub and the ordinary link views alike; without
        // one, each falls back to its own provider. Channel 0 is used when no session id is set.
        short channelId = 0;
        if(SessionCenter.getInstance().getSessionId() != null){
            channelId = SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatSingleLinkMsgView chatSingleLinkMsgView;
        if(IMKit.getInstance().getMessageTemplate(channelId, TYPE) != null ){
            chatSingleLinkMsgView = new ChatSingleLinkMsgView(getActivity(),
                    chatKitMessage, currentUid ,IMKit.getInstance().getMessageTemplate(channelId, TYPE));
        }else{
            chatSingleLinkMsgView = new ChatSingleLinkMsgView(getActivity(),
                    chatKitMessage, currentUid , new SingleLinkMsgProvider());
        }
        return chatSingleLinkMsgView;
    }

    @NonNull
    private ChatLinkMsgView getNewLinkMsgView(ChatKitMessage chatKitMessage, long currentUid) {
        // Without a session id the channel is 0; with no template for that channel and type, the
        // view falls back to LinkMsgProvider.
        short channelId = 0;
        if(SessionCenter.getInstance().getSessionId() != null){
            channelId = SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatLinkMsgView chatLinkMsgView;
        if(IMKit.getInstance().getMessageTemplate(channelId, TYPE) != null ){
            chatLinkMsgView = new ChatLinkMsgView(getActivity(),
                    chatKitMessage, currentUid ,IMKit.getInstance().getMessageTemplate(channelId, TYPE));
        }else{
            chatLinkMsgView = new ChatLinkMsgView(getActivity(),
                    chatKitMessage, currentUid ,new LinkMsgProvider());
        }
        return chatLinkMsgView;
    }

}
