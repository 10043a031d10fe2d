/*
 * Builds the chat-list row for messages whose type code is 9. getContentView converts the message
 * and reuses a recycled ChatLocationMsgView only when its provider's layout config for this
 * message and uid matches the view's side and content resource. Otherwise getNewLocationMsgView
 * creates one using the current channel's template, or LocationMsgProvider if there is none. The
 * bound view then gets base, time and sender decoration and a SessionAdapter.GPSView tag.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.LocationMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class LocationMessageFragment extends MessageFragment implements MessageInterface {

    /**
     * The code getMessageTypeCode reports and the key for the template lookup. It is static but
     * not final.
     */
    public static int TYPE = 9;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();
        ChatLocationMsgView chatLocationMsgView;
        if (convertView instanceof ChatLocationMsgView) {
            chatLocationMsgView = (ChatLocationMsgView) convertView;
            // The config is recomputed from the IMMessage and current uid. A null config, or any
            // change in position or content resource id, causes a new view to be built.
            MessageLayoutConfig messageLayoutConfig = chatLocationMsgView.getMessageProvider().
                    getMessageLayoutConfig(msg, uid);
            if (messageLayoutConfig != null &&
                    messageLayoutConfig.getPosition() == chatLocationMsgView.style &&
                    messageLayoutConfig.getContentResId() == chatLocationMsgView.messageContentResId) {
            } else {
                chatLocationMsgView = getNewLocationMsgView(message, uid);
            }
        } else {
            chatLocationMsgView = getNewLocationMsgView(message, uid);
        }
        // Both reused and new views are filled with this message here.
        chatLocationMsgView.bindView(position, message);

        // The flag tells dealMessageBase whether the current user sent the message.
        dealMessageBase(chatLocationMsgView, msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid());
        dealTime(chatLocationMsgView, msg, position, adapter);
        SessionAdapter.GPSView gpsView = new SessionAdapter.GPSView();
        gpsView.chatLocationMsgView = chatLocationMsgView;
        gpsView.imMessage = msg;
        gpsView.type = TYPE;
        // A new GPSView holder on each call keeps the tag matched to the message now shown.
        chatLocationMsgView.setTag(gpsView);
        dealSenderView(chatLocationMsgView, msg);
        return chatLocationMsgView;
    }

    @NonNull
    private ChatLocationMsgView getNewLocationMsgView(ChatKitMessage message, long uid) {
        short chatType;
        // With no session id the channel falls back to 0, so the lookup still has a key.
        if (SessionCenter.getInstance().getSessionId() == null) {
            chatType = 0;
        } else {
            chatType =  SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatLocationMsgView chatLocationMsgView;
        // A non-null template for this channel and TYPE is used as the provider; otherwise
        // LocationMsgProvider is.
        if (IMKit.getInstance().getMessageTemplate(chatType, TYPE) != null) {
            chatLocationMsgView = new ChatLocationMsgView(getActivity(), message, uid
                    , IMKit.getInstance().getMessageTemplate(chatType, TYPE));
        } else {
            chatLocationMsgView = new ChatLocationMsgView(getActivity(), message, uid
                    , new LocationMsgProvider());
        }
        return chatLocationMsgView;
    }

}
