/*
 * Shows an event message row. Instead of the base bubble it inflates xmui_chatmsg_event, places it
 * first in this view, and puts the provider-made content view inside it. The provider-aware
 * constructor reads the provider's layout config for style and content resource before building
 * the views. bindView stores the message, refreshes only the row's time part and hands the raw
 * payload to the provider. Clicks and long clicks on the event container are forwarded to the
 * provider. Customizing adds an optional LinkProcessor to the base customization options.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.processor.text.LinkProcessor;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

public class ChatEventMsgView extends BaseChatMsgView<ChatEventMsgView.Customizing> {
    IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    private Context mContext;
    private View mView;

    public ChatEventMsgView(Context context) {
        this(context, null);
    }

    public ChatEventMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        this.mContext = context;
        this.iMessageProvider = iMessageProvider;
        messageLayoutConfig = iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if (messageLayoutConfig != null) {
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatEventMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEventMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    private void initView() {
        // Inflated with no parent, so the layout root's own size attributes are not applied; the
        // params passed to addView below decide its size instead: full width and wrap-content
        // height.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.xmui_chatmsg_event, null);
        // Index 0 puts the event container ahead of any children this view already holds.
        addView(linearLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // Views built through the attribute-set constructors have no provider, so they keep an
        // empty container with no content view and no listeners.
        if (iMessageProvider == null) {
            return;
        }
        mView = iMessageProvider.newView(mContext, null, style);
        if (mView != null) {
            linearLayout.addView(mView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iMessageProvider.onMsgClick(mView, message.rawMessage);
            }
        });

        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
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
        if (style != CHAT_MSG_STYLE_LEFT && style != CHAT_MSG_STYLE_RIGHT) return;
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
        // Unlike the other message views, no card or status handling runs here; only the time part
        // is refreshed before the provider binds.
        iMessageProvider.bindView(mView, pos, chatKitMessage.rawMessage);
    }

    public static class Customizing extends BaseChatMsgView.Customizing {
        private LinkProcessor linkProcessor;

        /**
         * Returns this so that setter calls can be chained while building the customization.
         */
        public ChatEventMsgView.Customizing setLinkProcessor(LinkProcessor linkProcessor) {
            this.linkProcessor = linkProcessor;
            return this;
        }

        public LinkProcessor getLinkProcessor() {
            return linkProcessor;
        }
    }
}
