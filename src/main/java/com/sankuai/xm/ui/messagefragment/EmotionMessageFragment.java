/*
 * Builds the chat-list row for messages whose type code is 11. getContentView converts the
 * IMMessage to a ChatKitMessage. It reuses the recycled convertView only when that view is a
 * ChatEmotionMsgView whose provider still gives a matching layout config; otherwise
 * getNewEmotionMsgView builds a fresh view. A fresh view uses the template registered for the
 * current session channel, or EmotionMsgProvider if there is none. After binding, the
 * MessageFragment helpers add the base, time and sender parts, and the view is tagged with a
 * SessionAdapter.EmotionView describing the message.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatEmotionMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.EmotionMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class EmotionMessageFragment extends MessageFragment implements MessageInterface{

    /**
     * The code getMessageTypeCode reports and also the key for the IMKit template lookup. It is
     * static but not final, so reassigning it changes both.
     */
    public static int TYPE = 11;
    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();
        ChatEmotionMsgView chatEmotionMsgView;
        if(convertView instanceof ChatEmotionMsgView){
            chatEmotionMsgView = (ChatEmotionMsgView) convertView;
            // The config is recomputed for this message and the current uid. The recycled view is
            // kept only if the config is non-null and both its position and content resource id
            // equal the ones the view was built with. For example, a view built for the right side
            // is rebuilt for a message that lays out on the left.
            MessageLayoutConfig messageLayoutConfig = chatEmotionMsgView.getMessageProvider().getMessageLayoutConfig(msg,uid);
            if(messageLayoutConfig != null
                    && messageLayoutConfig.getPosition() == chatEmotionMsgView.style
                    && messageLayoutConfig.getContentResId() == chatEmotionMsgView.messageContentResId){

            }else{
                chatEmotionMsgView = getNewEmotionMsgView(message,uid);
            }
        }else{
            chatEmotionMsgView = getNewEmotionMsgView(message,uid);
        }
        // Whether reused or new, the view is filled with this message here.
        chatEmotionMsgView.bindView(position,message);

        // The flag tells dealMessageBase whether the current user sent this message.
        dealMessageBase(chatEmotionMsgView, msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid());
        dealTime(chatEmotionMsgView, msg, position, adapter);
        SessionAdapter.EmotionView emotionView = new SessionAdapter.EmotionView();
        emotionView.chatEmotionMsgView = chatEmotionMsgView;
        emotionView.imMessage = msg;
        emotionView.type = TYPE;
        // A new holder is set on every call, so even a recycled view carries the message it
        // currently shows.
        chatEmotionMsgView.setTag(emotionView);
        dealSenderView(chatEmotionMsgView, msg);
        return chatEmotionMsgView;
    }

    @NonNull
    private ChatEmotionMsgView getNewEmotionMsgView(ChatKitMessage message,long uid) {
        short chatType;
        // With no session id the channel falls back to 0, so the template lookup still runs with a
        // default key.
        if(SessionCenter.getInstance().getSessionId() == null){
            chatType = 0;
        }else{
            chatType =  SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatEmotionMsgView chatEmotionMsgView;
        // A non-null template for this channel and TYPE becomes the view's provider; otherwise the
        // default EmotionMsgProvider is used.
        if(IMKit.getInstance().getMessageTemplate(chatType,TYPE)!=null){
            chatEmotionMsgView = new ChatEmotionMsgView(getActivity(),message,uid
                    ,IMKit.getInstance().getMessageTemplate(chatType,TYPE));
        }else{
            chatEmotionMsgView = new ChatEmotionMsgView(getActivity(),message,uid
                    ,new EmotionMsgProvider());
        }
        return chatEmotionMsgView;
    }

}
