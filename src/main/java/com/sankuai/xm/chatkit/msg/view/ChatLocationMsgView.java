/*
 * Shows a location message whose bubble content is a view supplied by an IMessageProvider. The
 * provider-aware constructor takes style and content resource from the provider's layout config.
 * initView then builds the base row and adds the provider view to rlContent. bindView must follow
 * for each message: it refreshes the base row's time, card and status parts, then the provider
 * binds the raw payload. Click and long-click events are forwarded to the provider with that
 * payload.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

public class ChatLocationMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing> {
    private Context mContext;
    IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;
    private View mView;

    public ChatLocationMsgView(Context context) {
        this(context, null);
    }

    public ChatLocationMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        this.mContext = context;
        this.iMessageProvider = iMessageProvider;
        // The config must be applied before initView, because initBaseView reads style and
        // messageContentResId; a null config leaves the base defaults.
        messageLayoutConfig = iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if (messageLayoutConfig != null) {
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatLocationMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLocationMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public IMessageProvider getMessageProvider() {
        return iMessageProvider;
    }

    @Override
    public int getContentLayoutResource() {
        // 0 means no fixed content layout; getContentView returns the provider's view instead.
        return 0;
    }

    @Override
    protected View getContentView() {
        return mView;
    }

    public void bindView(int pos, ChatKitMessage chatKitMessage) {
        if (null == chatKitMessage) {
            return;
        }
        this.message = chatKitMessage;
        super.dealTime();
        super.dealVCard();
        // The base row parts are refreshed before the provider binds, so they reflect the message
        // stored just above.
        super.dealMessageStatues();

        iMessageProvider.bindView(mView, pos, chatKitMessage.rawMessage);
    }

    private void initView() {
        super.initBaseView();

        // The attribute-set constructors never set a provider, so views built that way get no
        // content view.
        mView = iMessageProvider != null ? iMessageProvider.newView(mContext, null, style) : null;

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

        // The row is removed and rebuilt so initBaseView and the provider can lay it out for the
        // new side.
        removeAllViewsInLayout();
        initView();
    }
}
