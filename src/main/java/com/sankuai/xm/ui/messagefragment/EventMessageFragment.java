/*
 * Builds the chat-list row for messages whose type code is 12. Any recycled ChatEventMsgView is
 * reused without a layout check. A new view takes the channel's registered template, or
 * EventMsgProvider if there is none. A boolean resource decides whether the timestamp is hidden or
 * passed to dealTime. Unlike the other message fragments, getContentView does not call
 * dealMessageBase or dealSenderView.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatEventMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.EventMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class EventMessageFragment extends MessageFragment implements MessageInterface {

    public static int TYPE = 12;

    /**
     * Assigned in onCreate from the hosting activity, so it is null before onCreate runs.
     */
    MarkupParser markupParser;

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
        markupParser = MarkupParser.getInstance(this.getActivity());

    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();
        ChatEventMsgView chatEventMsgView;
        // Only the view's class is checked: a recycled ChatEventMsgView is kept whatever its style
        // or content layout.
        if (!(convertView instanceof ChatEventMsgView)) {
            short chatType;
            // With no session id the channel falls back to 0 for the template lookup.
            if (SessionCenter.getInstance().getSessionId() == null) {
                chatType = 0;
            } else {
                chatType = SessionCenter.getInstance().getSessionId().getChannel();
            }
            if(IMKit.getInstance().getMessageTemplate(chatType,TYPE)!=null){
                chatEventMsgView = new ChatEventMsgView(getActivity(),message,uid
                ,IMKit.getInstance().getMessageTemplate(chatType, TYPE));
            }else {
                chatEventMsgView = new ChatEventMsgView(getActivity(), message, uid
                        , new EventMsgProvider());

            }
        } else {

            chatEventMsgView = (ChatEventMsgView) convertView;
        }
        chatEventMsgView.bindView(position, message);

        SessionAdapter.EventView eventView = new SessionAdapter.EventView();

        eventView.chatEventMsgView = chatEventMsgView;
        eventView.imMessage = msg;
        eventView.type = TYPE;
        // When xmui_chat_event_msg_show_stamp is false, the stamp is hidden and dealTime is
        // skipped. When it is true, dealTime handles the stamp.
        if(!getResources().getBoolean(R.bool.xmui_chat_event_msg_show_stamp))
            chatEventMsgView.setStampVisibility(View.GONE);
        else
            dealTime(chatEventMsgView, msg, position, adapter);
        chatEventMsgView.setTag(eventView);
        return chatEventMsgView;
    }
}
