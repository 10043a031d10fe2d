/*
 * Renders a general message whose content view comes from an IMessageProvider and whose bubble is
 * sized to that view. The provider-aware constructor reads the layout config for style and content
 * resource. initView then builds the base row, asks the provider for a view with rlContent as
 * parent, adds it, and copies its width and height onto rlContent. bindView refreshes the base
 * row's time, card and status parts before the provider binds the raw message, and both kinds of
 * click are forwarded to the provider. Customizing adds an optional MarkupParser.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.processor.text.MarkupParser;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

/**
 * 常规类型消息
 */
public class ChatGeneralMsgView extends BaseChatMsgView<ChatGeneralMsgView.Customizing> {

    private Context mContext;
    private IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    private View mView;

    public ChatGeneralMsgView(Context context) {
        this(context, null);
    }

    public ChatGeneralMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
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

    public ChatGeneralMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatGeneralMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    @Override
    protected View getContentView() {
        return mView;
    }

    /**
     * 设置默认布局
     */
    private void initView() {
        super.initBaseView();

        // rlContent is passed as the parent so the provider can create layout params suited to it;
        // the view is still attached explicitly below.
        mView = iMessageProvider != null ? iMessageProvider.newView(mContext, rlContent, style) : null;
        if(mView != null) {
            rlContent.addView(mView);
            // The cast needs rlContent's params to be RelativeLayout params. Copying the content
            // view's width and height onto rlContent makes the bubble take exactly the size the
            // provider view asks for, whether fixed, wrap or match.
            RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
            lay.width = mView.getLayoutParams().width;
            lay.height = mView.getLayoutParams().height;
            rlContent.setLayoutParams(lay);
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
                // Returning true consumes the long press, so the click handler does not also run
                // when the finger is lifted.
                return true;
            }
        });
    }

    public IMessageProvider getMessageProvider() {
        return iMessageProvider;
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

    /**
     * 设置消息气泡内容样式方向，气泡内内容方向统一, 用于常规文本消息处理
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

    public static class Customizing extends BaseChatMsgView.Customizing {
        private MarkupParser markupParser;

        /**
         * Returns this so that setter calls can be chained.
         */
        public Customizing setMarkupParser(MarkupParser parser){
            markupParser  = parser;
            return this;
        }

        public MarkupParser getMarkupParser(){
            return markupParser;
        }
    }
}
