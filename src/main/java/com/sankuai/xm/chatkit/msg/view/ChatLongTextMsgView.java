/*
 * Shows a long-text message using the fixed xmui_chat_long_text_content layout, with an optional
 * provider-made view added to rlContent. Every use of the provider is guarded, so the view still
 * builds and binds its base row without one. bindView hands the provider the whole ChatKitMessage
 * rather than its raw payload. The click handlers pass the clicked container instead of the
 * content view. setMessage stores the message and runs bindView.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

/**
 * 长文本消息类型
 */
public class ChatLongTextMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing> {

    private View mView;
    private IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    public ChatLongTextMsgView(Context context) {
        this(context, null);
    }

    public ChatLongTextMsgView(Context context, ChatKitMessage message, long sid, IMessageProvider iMessageProvider) {
        super(context);
        this.iMessageProvider = iMessageProvider;
        // Without a provider, messageLayoutConfig stays null and the base default style and
        // content resource are kept.
        if (iMessageProvider != null) {
            messageLayoutConfig = iMessageProvider.getMessageLayoutConfig(message.rawMessage, sid);
        }
        if (messageLayoutConfig != null) {
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatLongTextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLongTextMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

        if (iMessageProvider != null) {
            // The provider receives the ChatKitMessage itself here, while the click handlers below
            // pass only rawMessage.
            iMessageProvider.bindView(mView, pos, chatKitMessage);
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chat_long_text_content;
    }

    /**
     * 设置默认布局
     */
    private void initView() {
        super.initBaseView();

        // With no provider there is no content view, and rlContent gets no click or long-click
        // listeners.
        if (iMessageProvider != null) {
            mView = iMessageProvider.newView(mContext, null, style);

            if (mView != null) {
                rlContent.addView(mView);
            }

            rlContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMessageProvider != null) {
                        // v is rlContent, the view the listener is attached to, not the provider's
                        // content view.
                        iMessageProvider.onMsgClick(v, message.rawMessage);
                    }
                }
            });

            rlContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (iMessageProvider != null) {
                        iMessageProvider.onMsgLongClick(v, message.rawMessage);
                    }
                    return true;
                }
            });
        }
    }

    public void setMessage(ChatKitMessage chatKitMessage) {
        if (null == chatKitMessage) {
            return;
        }
        this.message = chatKitMessage;
        bindView(style, chatKitMessage);
    }
}
