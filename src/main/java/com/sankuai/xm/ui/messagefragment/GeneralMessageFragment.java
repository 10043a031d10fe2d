/*
 * Builds the chat-list row for messages whose type code is 17. A recycled ChatGeneralMsgView is
 * reused only when the provider's layout config for the message still matches the view's side and
 * content resource. Otherwise getNewChatGeneralMsgView builds a new view from the channel's
 * template, or from GeneralMsgProvider if there is none. The view is bound, given base, time and
 * sender decoration, and tagged with a SessionAdapter.GeneralMsgView. Long clicks on this view
 * kind send the tagged message to msgLongClick. The lifecycle overrides only call through to the
 * superclass.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatGeneralMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.GeneralMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class GeneralMessageFragment extends MessageFragment implements MessageInterface {

    /**
     * The code getMessageTypeCode reports and the key for the IMKit template lookup. It is static
     * but not final.
     */
    static public int TYPE = 17;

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
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {

        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();

        ChatGeneralMsgView chatGeneralMsgView;
        if (convertView instanceof ChatGeneralMsgView) {
            chatGeneralMsgView = (ChatGeneralMsgView) convertView;
            // The config is computed from the converted message's rawMessage field, whereas the
            // emotion and location fragments pass the IMMessage directly.
            MessageLayoutConfig messageLayoutConfig = chatGeneralMsgView.getMessageProvider().
                    getMessageLayoutConfig(message.rawMessage, uid);
            // The empty branch keeps the recycled view. Both the position and the content resource
            // id must match, and a null config forces a rebuild.
            if (messageLayoutConfig != null &&
                    messageLayoutConfig.getPosition() == chatGeneralMsgView.style &&
                    messageLayoutConfig.getContentResId() == chatGeneralMsgView.messageContentResId) {
            } else {
                chatGeneralMsgView = getNewChatGeneralMsgView(message, uid);
            }
        } else {
            chatGeneralMsgView = getNewChatGeneralMsgView(message, uid);
        }
        chatGeneralMsgView.bindView(position, message);

        // The flag tells dealMessageBase whether the current user is the sender.
        dealMessageBase(chatGeneralMsgView, msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid());
        dealTime(chatGeneralMsgView, msg, position, adapter);
        SessionAdapter.GeneralMsgView generalMsgView = new SessionAdapter.GeneralMsgView();
        generalMsgView.chatGeneralMsgView = chatGeneralMsgView;
        generalMsgView.imMessage = msg;
        generalMsgView.type = TYPE;
        // The holder set here is what onMsgLongClick reads back.
        chatGeneralMsgView.setTag(generalMsgView);
        dealSenderView(chatGeneralMsgView, msg);
        return chatGeneralMsgView;
    }

    @NonNull
    private ChatGeneralMsgView getNewChatGeneralMsgView(ChatKitMessage message, long uid) {
        short chatType;
        // With no session id the channel falls back to 0 for the lookup.
        if (SessionCenter.getInstance().getSessionId() == null) {
            chatType = 0;
        } else {
            chatType =  SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatGeneralMsgView chatGeneralMsgView;
        // A registered template for this channel and TYPE overrides the default
        // GeneralMsgProvider.
        if (IMKit.getInstance().getMessageTemplate(chatType, TYPE) != null) {
            chatGeneralMsgView = new ChatGeneralMsgView(getActivity(), message, uid
                    , IMKit.getInstance().getMessageTemplate(chatType, TYPE));
        } else {
            chatGeneralMsgView = new ChatGeneralMsgView(getActivity(), message, uid
                    , new GeneralMsgProvider());
        }
        return chatGeneralMsgView;
    }

    @Override
    public void onMsgLongClick(View msgContainer) {
        if (msgContainer instanceof ChatGeneralMsgView) {
            // The instanceof check above limits this cast to views this fragment tagged with a
            // GeneralMsgView.
            IMMessage msg = ((SessionAdapter.GeneralMsgView) msgContainer.getTag()).imMessage;
            msgLongClick(msg, TYPE);
        }
    }
}
