/*
 * Builds the chat-list row for public-notice messages. getContentView reuses a recycled
 * ChatPubNoticeMsgView only when its provider's layout config for this message and user still
 * matches the view's position style and content layout. Otherwise getNewPubNoticeMsgView creates
 * one with the channel's registered template or a default PubNoticeMsgProvider. The bound view
 * shows its stamp and carries a SessionAdapter.PubNoticeView tag with the message and type code;
 * no error-state or sender handling is applied to it.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatPubNoticeMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.PubNoticeMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class PubNoticeMessageFragment extends MessageFragment implements MessageInterface{

    public static int TYPE = 14;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo) {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(messageInfo, null);
        long currentUid = MessageTransferManager.getInstance().getCurrentUid();
        ChatPubNoticeMsgView chatPubNoticeMsgView;
        if(convertView instanceof ChatPubNoticeMsgView){
            chatPubNoticeMsgView = (ChatPubNoticeMsgView)convertView;
            // A null config, or a different position or content resource id, means the recycled
            // layout does not fit this message, so a new view is built instead of rebinding the
            // old one.
            MessageLayoutConfig messageLayoutConfig = chatPubNoticeMsgView.getMessageProvider().getMessageLayoutConfig(messageInfo, currentUid);
            if(messageLayoutConfig == null || messageLayoutConfig.getPosition() != chatPubNoticeMsgView.style
                    || messageLayoutConfig.getContentResId() != chatPubNoticeMsgView.messageContentResId){
                chatPubNoticeMsgView = getNewPubNoticeMsgView(chatKitMessage, currentUid);
            }
        }else{
            chatPubNoticeMsgView = getNewPubNoticeMsgView(chatKitMessage, currentUid);
        }
        chatPubNoticeMsgView.bindView(position, chatKitMessage);
        dealTime(chatPubNoticeMsgView, messageInfo, position, adapter);
        // The stamp is switched on each bind, so a reused view shows it as well.
        chatPubNoticeMsgView.setStampVisibility(View.VISIBLE);
        SessionAdapter.PubNoticeView pubNoticeView = new SessionAdapter.PubNoticeView();
        pubNoticeView.chatPubNoticeMsgView = chatPubNoticeMsgView;
        pubNoticeView.imMessage = messageInfo;
        pubNoticeView.type = TYPE;
        chatPubNoticeMsgView.setTag(pubNoticeView);

        return chatPubNoticeMsgView;
    }

    @NonNull
    private ChatPubNoticeMsgView getNewPubNoticeMsgView(ChatKitMessage chatKitMessage, long currentUid) {
        // The channel defaults to 0 when no session id is set; the template is looked up by that
        // channel and this type code, and the default provider is used when none is registered.
        short channelId = 0;
        if(SessionCenter.getInstance().getSessionId() != null){
            channelId = SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatPubNoticeMsgView chatPubNoticeMsgView;
        if(IMKit.getInstance().getMessageTemplate(channelId, TYPE) != null ){
            chatPubNoticeMsgView = new ChatPubNoticeMsgView(getActivity(),
                    chatKitMessage, currentUid ,IMKit.getInstance().getMessageTemplate(channelId, TYPE));
        }else{
            chatPubNoticeMsgView = new ChatPubNoticeMsgView(getActivity(),
                    chatKitMessage, currentUid ,new PubNoticeMsgProvider());
        }
        return chatPubNoticeMsgView;
    }

}
