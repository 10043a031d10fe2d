/*
 * Shows contact-card messages as ChatVCardMsgView items and routes taps on them. getContentView
 * picks a sent or received layout and reuses the recycled view only when that layout matches. It
 * then binds the converted message and asks MessageTransferManager for the card's name and avatar,
 * filling them in when the answer arrives on the UI thread. Each view is tagged with a holder that
 * carries the message and TYPE, and the click and long-click handlers read the message back from
 * that tag. A tap goes first to the channel's message click listener, and only if that listener
 * does not handle it, to the channel's avatar listener chosen by cardType.
 */
package com.sankuai.xm.ui.messagefragment;

import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.ChatKitTransfer;

/**
 * UI层默认消息内容的实现，若MessageFragment提供的消息显示方法不能满足用户需求，
 * 可以参考本类的实现，重新处理消息的显示方法及View的其它相关方法
 */

public class VCardMessageFragment extends MessageFragment implements MessageInterface {
    /**
     * Type code for card messages, returned by getMessageTypeCode and written into every view's
     * tag holder.
     */
    public static int TYPE = 10;

    /**
     * 消息类型对应的code，在同一个sessionIDer会话中，对应关系必须是一对一
     * 必须同时处理长按事件
     */
    @Override
    public int getMessageTypeCode() {

        return TYPE;
    }

    /**
     * Maps the card's subtype to the avatar callback used in onMsgClick: 1 selects
     * avatarInfoClick, 2 selects avatarGroupInfoClick and 3 selects avatarPubInfoClick. Both
     * switches read the same subtype, so subtype 1 gives 1 and subtype 2 reaches the inner case 2
     * and gives 3. Any other subtype keeps the default 1.
     */
    private static short cardType(VCardMessage vCard) {
        short type = 1;
        switch (vCard.getSubType()) {
            case 1:
                switch (vCard.getSubType()) {
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                }
                break;
            case 2:
                switch (vCard.getSubType()) {
                    case 1:
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 1;
                        break;
                }
                break;
        }
        return type;
    }

    /**
     * 根据消息内容的不同sytle的不同，获取不同的View
     * 处理收到的名片消息
     * 1、ChatVCardMsgView 默认名片消息的视图
     * 2、发送者id和Bg背景设置，需要统一使用dealSenderView 和dealMessageBase
     *
     * @param adapter
     * @param convertView 复用的View
     * @param position    消息在展示界面列表的位置
     * @param message     消息对象
     * @return 返回的View对应的消息对象
     */
    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, final IMMessage message) {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(message, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();

        final int sytle;
        final ChatVCardMsgView chatVCardMsgView;

        // Own messages use style 4 and received ones use style 0; the style is fixed when a view
        // is constructed.
        if (message.getFromUid() == uid) {
            //如果为发送消息
            sytle = 4;
        } else {
            //如果为收到的消息
            sytle = 0;
        }
        // A recycled card view is reused only when it was built with the same style, so a sent
        // card never renders in a received layout.
        if (convertView instanceof ChatVCardMsgView && sytle == ((ChatVCardMsgView) convertView).style) {
            chatVCardMsgView = (ChatVCardMsgView) convertView;
        } else {
            chatVCardMsgView = new ChatVCardMsgView(getActivity(), sytle);
        }
        chatVCardMsgView.setMessage(chatKitMessage);
        dealMessageBase(chatVCardMsgView, message.getFromUid() == uid);
        dealTime(chatVCardMsgView, message, position, adapter);

        // The cast assumes this fragment is only asked to render VCardMessage instances.
        VCardMessage vCard = (VCardMessage) message;
        final ChatVCardMsgView msgView = chatVCardMsgView;
        // The name and avatar are filled in later on the UI thread. A null result, or one that
        // arrives after the view was rebound to another message, leaves whatever setMessage
        // showed.
        MessageTransferManager.getInstance().getVCardByMessage(vCard, new OperationUICallback<UIInfo>() {
            @Override
            public void onResultOnUIThread(UIInfo result) {
                // The tag set further down holds the message the view currently shows. The
                // reference comparison drops a result meant for a message the view no longer
                // displays.
                if (result == null || ((SessionAdapter.ViewHolder) msgView.getTag()).imMessage != message) {
                    return;
                }
                msgView.setVCardInfo(result.name, result.avatarUrl, null);
            }
        });
        SessionAdapter.VCardView vCardView = new SessionAdapter.VCardView();
        vCardView.chatVCardMsgView = chatVCardMsgView;
        vCardView.imMessage = message;
        vCardView.type = TYPE;
        // This tag is what the lookup callback, onMsgClick and onMsgLongClick read to find the
        // bound message.
        chatVCardMsgView.setTag(vCardView);

        dealSenderView(chatVCardMsgView, message);
        return chatVCardMsgView;
    }

    /**
     * 消息长按事件处理，回调传入当前消息所在view对象，需要实现消息为何种类型
     * 若不同消息类型对应的长按有不同处理，请处理分支
     * 若各种消息类型的长按处理相同，则不需要处理分支
     */
    @Override
    public void onMsgLongClick(View view) {
        // Only card views are handled; msgLongClick receives the tagged message together with this
        // fragment's type code.
        if (view instanceof ChatVCardMsgView) {
            SessionAdapter.ViewHolder viewHolderTag = (SessionAdapter.ViewHolder) view.getTag();
            IMMessage message = viewHolderTag.imMessage;
            msgLongClick(message, TYPE);
        }
    }

    /**
     * 消息项点击事件处理，回调传入当前消息所在view对象，需要实现消息为何种类型
     * 若不同消息类型的点击有不同处理，请处理分支
     * 若各种消息类型的点击处理相同，则不需要处理分支
     */
    @Override
    public void onMsgClick(final View view) {
        if (view instanceof ChatVCardMsgView) {
            SessionAdapter.ViewHolder tag = (SessionAdapter.ViewHolder) view.getTag();
            VCardMessage uiVCardInfo = (VCardMessage) tag.imMessage;
            MessageClickListener msgClickListener = ActionManager.getInstance().getMessageClickListeners(uiVCardInfo
                    .getChannel());
            // result stays false when no message click listener is registered for the channel, so
            // the avatar fallback then runs.
            boolean result = false;
            if (msgClickListener != null) {
                result = msgClickListener.onClick(view.getContext(), uiVCardInfo);
            }
            if (!result) {
                AvatarClickListener avatarClickListener = ListenerManager.getInstance().getAvatarClickListener
                        (uiVCardInfo.getChannel());
                if (avatarClickListener != null) {
                    // cardType picks the callback, and each callback receives the host activity
                    // plus the card's uid and name.
                    switch (cardType(uiVCardInfo)) {
                        case 1:
                            avatarClickListener.avatarInfoClick(getActivity(), uiVCardInfo.getUid(), uiVCardInfo.getName());
                            break;
                        case 2:
                            avatarClickListener.avatarGroupInfoClick(getActivity(), uiVCardInfo.getUid(), uiVCardInfo.getName());
                            break;
                        case 3:
                            avatarClickListener.avatarPubInfoClick(getActivity(), uiVCardInfo.getUid(), uiVCardInfo.getName());
                            break;
                    }

                }
            }
        }
    }
}
