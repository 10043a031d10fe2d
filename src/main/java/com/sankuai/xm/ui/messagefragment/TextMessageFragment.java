/*
 * Builds the chat-list row for text messages. getContentView reuses a recycled ChatTextMsgView
 * only when its provider's layout config for this message and user matches the view's position
 * style and content layout. Otherwise getNewTextMsgView builds one with the channel's registered
 * template or a default TextMsgProvider. The bound view then gets error-state, time and sender
 * handling and a SessionAdapter.TextMsgView tag with the message and type code.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.TextMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class TextMessageFragment extends MessageFragment implements MessageInterface {

    public static int TYPE = 1;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo) {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(messageInfo, null);
        long currentUid = MessageTransferManager.getInstance().getCurrentUid();
        ChatTextMsgView chatTextMsgView;
        if(convertView instanceof ChatTextMsgView){
            chatTextMsgView = (ChatTextMsgView)convertView;
            // A null config, or a different position or content resource id, means the recycled
            // layout no longer fits this message, so a new view is built instead of rebinding.
            MessageLayoutConfig messageLayoutConfig = chatTextMsgView.getMessageProvider().getMessageLayoutConfig(messageInfo, currentUid);
            if(messageLayoutConfig == null || messageLayoutConfig.getPosition() != chatTextMsgView.style
                    || messageLayoutConfig.getContentResId() !=  chatTextMsgView.messageContentResId){
                chatTextMsgView = getNewTextMsgView(chatKitMessage, currentUid);
            }
        }else{
            chatTextMsgView = getNewTextMsgView(chatKitMessage, currentUid);
        }
        chatTextMsgView.bindView(position, chatKitMessage);
        // dealMessageBase is told whether the current user sent the message, by comparing the
        // sender uid with the currentUid read once above.
        dealMessageBase(chatTextMsgView, messageInfo.getFromUid() == currentUid);
        dealTime(chatTextMsgView, messageInfo, position, adapter);
        // A fresh tag per bind keeps the view's holder pointing at the message now shown.
        SessionAdapter.TextMsgView txtVh = new SessionAdapter.TextMsgView();
        txtVh.chatTextMsgView = chatTextMsgView;
        txtVh.imMessage = messageInfo;
        txtVh.type = TYPE;
        chatTextMsgView.setTag(txtVh);
        // Sender handling runs last, after the tag for this message is already set on the view.
        dealSenderView(chatTextMsgView, messageInfo);
        return chatTextMsgView;
    }

    @NonNull
    private ChatTextMsgView getNewTextMsgView(ChatKitMessage chatKitMessage, long currentUid) {
        // Channel 0 is used when no session id is set; a template registered for that channel and
        // this type code takes priority over TextMsgProvider.
        short channelId = 0;
        if(SessionCenter.getInstance().getSessionId() != null){
            channelId = SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatTextMsgView chatTextMsgView;
        if(IMKit.getInstance().getMessageTemplate(channelId, TYPE) != null ){
            chatTextMsgView = new ChatTextMsgView(getActivity(),
                    chatKitMessage, currentUid ,IMKit.getInstance().getMessageTemplate(channelId, TYPE));
        }else{
            chatTextMsgView = new ChatTextMsgView(getActivity(),
                    chatKitMessage, currentUid ,new TextMsgProvider());
        }
        return chatTextMsgView;
    }

}
