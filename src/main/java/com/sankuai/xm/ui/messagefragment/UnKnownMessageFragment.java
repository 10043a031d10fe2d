/*
 * Renders messages that have no dedicated view as a ChatUnKnownMsgView bound to the message after
 * it is converted into the chat kit's form. getContentView keeps a recycled view only when its
 * layout provider still reports the same position and content resource for the message. Otherwise
 * getNewUnknownMsgView builds a new view from the channel's registered template or, when none is
 * registered, from an UnknownMsgProvider. The finished view is tagged with a holder that carries
 * the message and TYPE, so later handlers can read both back.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatUnKnownMsgView;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.UnknownMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

/**
 * UI层默认消息内容的实现，若MessageFragment提供的消息显示方法不能满足用户需求，
 * 可以参考本类的实现，重新处理消息的显示方法及View的其它相关方法
 */

public class UnKnownMessageFragment extends MessageFragment implements MessageInterface {
    /**
     * Type code returned by getMessageTypeCode and written into each view's tag holder. It is a
     * non-final static, so a change applies to every instance.
     */
    public static int TYPE = 100;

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

    /**
     * 消息类型对应的code，在同一个sessionIDer会话中，对应关系必须是一对一
     * 必须同时处理长按事件
     */
    @Override
    public int getMessageTypeCode() {

        return TYPE;
    }

    /**
     * 根据消息内容的不同sytle的不同，获取不同的View
     * 处理收到的消息（文本、复合、地理位置等）
     * 1、ChatUnKnownMsgView 默认单个消息的视图，默认UI需要先添加相应的ViewProvider，才能显示其对应的消息内容
     * 2、发送者id和Bg背景设置，需要统一使用dealSenderView 和dealMessageBase
     *
     * @param adapter
     * @param convertView 复用的View
     * @param position    消息在展示界面列表的位置
     * @param message     消息对象
     * @return 返回的View对应的消息对象
     */
    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        // 都是转换成chatSDK的基础消息结构，再创建View
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(message, null);
        // The current user's id feeds the provider's layout choice and, at dealMessageBase,
        // decides whether the message counts as sent by this user.
        long uid = MessageTransferManager.getInstance().getCurrentUid();

        ChatUnKnownMsgView chatUnKnownMsgView;

        if (convertView instanceof ChatUnKnownMsgView) {
            //如果该View为可复用的View，需要判断该View是否为之前自己的相应的消息，不同类型消息不能复用MessageView,否则会显示类型错误
            chatUnKnownMsgView = (ChatUnKnownMsgView) convertView;
            MessageLayoutConfig messageLayoutConfig = chatUnKnownMsgView.getMessageProvider().getMessageLayoutConfig
                    (chatKitMessage.rawMessage, uid);
            // A recycled view is kept only if the provider's config for this message matches both
            // the view's stored style and its content resource. A null config also forces a new
            // view, as does a config whose position no longer matches the one the view was built
            // with.
            if (messageLayoutConfig == null || messageLayoutConfig.getPosition() != chatUnKnownMsgView.style || messageLayoutConfig
                    .getContentResId() != chatUnKnownMsgView.messageContentResId) {
                //当前消息样式发生了改变
                chatUnKnownMsgView = getNewUnknownMsgView(chatKitMessage, uid);
            }
        } else {
            chatUnKnownMsgView = getNewUnknownMsgView(chatKitMessage, uid);
        }
        // The right-hand style is applied on every build or reuse, after the provider has set up
        // the view.
        chatUnKnownMsgView.setStyle(BaseChatMsgView.CHAT_MSG_STYLE_RIGHT);
        chatUnKnownMsgView.bindView(position, chatKitMessage);
        dealMessageBase(chatUnKnownMsgView, message.getFromUid() == uid);
        dealTime(chatUnKnownMsgView, message, position, adapter);

        SessionAdapter.UNKnownMsgView sessionAdapterUNKnownMsgView = new SessionAdapter.UNKnownMsgView();
        sessionAdapterUNKnownMsgView.chatUnKnownMsgView = chatUnKnownMsgView;
        sessionAdapterUNKnownMsgView.imMessage = message;
        sessionAdapterUNKnownMsgView.type = TYPE;
        // The tag is replaced on each bind, so it always refers to the message the view now shows.
        chatUnKnownMsgView.setTag(sessionAdapterUNKnownMsgView);
        dealSenderView(chatUnKnownMsgView, message);
        return chatUnKnownMsgView;
    }

    private ChatUnKnownMsgView getNewUnknownMsgView(ChatKitMessage chatKitMessage, long uid) {
        // With no current session the channel falls back to 0, so the template lookup still runs.
        short channel = SessionCenter.getInstance().getSessionId() == null ? 0 : SessionCenter.getInstance().getSessionId().getChannel();
        ChatUnKnownMsgView chatUnKnownMsgView;
        // A template registered for this channel and TYPE takes precedence; otherwise the default
        // UnknownMsgProvider lays out the message.
        if (IMKit.getInstance().getMessageTemplate(channel, TYPE) != null) {
            chatUnKnownMsgView = new ChatUnKnownMsgView(getActivity(), chatKitMessage, uid, IMKit.getInstance()
                    .getMessageTemplate(channel, TYPE));
        } else {
            chatUnKnownMsgView = new ChatUnKnownMsgView(getActivity(), chatKitMessage, uid, new UnknownMsgProvider());
        }
        return chatUnKnownMsgView;
    }

}
