/*
 * Shows a link message using xmui_chatmsg_single_link_content as its base content layout and
 * adding a provider-made view inside it. The only constructor needs both a provider and a message.
 * It reads the provider's layout config for style and content resource, then builds the views.
 * bindView refreshes the base row's time, card and status parts and then lets the provider bind
 * the raw payload. Clicks and long clicks are forwarded to the provider.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

public class ChatLinkMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing>{
    private IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;
    private View mView;

    public ChatLinkMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        this.iMessageProvider = iMessageProvider;
        messageLayoutConfig = iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if (messageLayoutConfig != null) {
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    @Override
    public int getContentLayoutResource() {
        // Unlike the provider-only views, this view keeps a fixed content layout, so the provider
        // view is added alongside whatever that layout already contains.
        return R.layout.xmui_chatmsg_single_link_content;
    }

    public IMessageProvider getMessageProvider() {
        return iMessageProvider;
    }

    private void initView() {

        super.initBaseView();

        // The provider is non-null here because the constructor has already called it before
        // initView runs.
        mView = iMessageProvider.newView(mContext, null, style);

        if (mView != null) {
            rlContent.addView(mView);
        }

        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iMessageProvider.onMsgClick(mView, message.rawMessage);
            }
        });

        rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                iMessageProvider.onMsgLongClick(mView, message.rawMessage);
                return true;
            }
        });

    }

    /**
     * 设置消息气泡内容样式方向，气泡内内容方向统一
     *
     * @param style 仅接受 0 或 4，其他值忽略
     */
    public void setStyle(int style) {
        if (style != CHAT_MSG_STYLE_LEFT && style != CHAT_MSG_STYLE_RIGHT)
            return;

        this.style = style;

        removeAllViewsInLayout();
        initView();
    }

    public void bindView(int pos, ChatKitMessage chatKitMessage) {
        if (null == chatKitMessage) {
            return;
        }
        this.message = chatKitMessage;
        super.dealTime();
        super.dealVCard();
        super.dealMessageStatues();
        iMessageProvider.bindView(mView, pos, chatKitMessage.rawMessage);
    }
}
