/*
 * Shows a chat message whose content view is built, bound and driven entirely by an
 * IMessageProvider. The provider constructor reads a layout config for the bubble style and
 * content resource before initView asks the provider for a view in that style and places it in
 * rlContent. bindView records the message, updates the base time, vCard and status parts, then
 * passes the raw message to the provider; click and long-click on rlContent forward that recorded
 * message. setStyle rebuilds the view for a new left or right bubble.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.processor.text.MarkupParser;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

/**
 * 未知消息View
 */
public class ChatUnKnownMsgView extends BaseChatMsgView<ChatUnKnownMsgView.Customizing> {

    /**
     * Holds an optional MarkupParser; the setter returns this so calls chain.
     */
    public static class Customizing extends BaseChatMsgView.Customizing{
        private MarkupParser markupParser;

        public MarkupParser getMarkupParser() {
            return markupParser;
        }

        public Customizing setMarkupParser(MarkupParser markupParser) {
            this.markupParser = markupParser;
            return this;
        }
    }

    private View mView;
    private Context mContext;
    IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    public ChatUnKnownMsgView(Context context) {
        this(context, null);
    }

    public ChatUnKnownMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        mContext = context;
        this.iMessageProvider = iMessageProvider;
        // The config must be read before initView so the provider builds its view with the
        // configured style; a null config keeps the base defaults.
        this.messageLayoutConfig = this.iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if(messageLayoutConfig != null){
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatUnKnownMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatUnKnownMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initView() {
        super.initBaseView();
        // A null provider, as on the AttributeSet constructors, leaves mView null, so nothing is
        // added to rlContent.
        mView = iMessageProvider != null ? iMessageProvider.newView(mContext, null, style) : null;
        if (mView != null) {
            rlContent.addView(mView);
        }
        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iMessageProvider.onMsgClick(mView, message.rawMessage);
            }
        });

        rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                iMessageProvider.onMsgLongClick(mView, message.rawMessage);
                // Returning true consumes the long press, so releasing it does not also trigger
                // the click handler.
                return true;
            }
        });
    }

    public IMessageProvider getMessageProvider(){
        return iMessageProvider;
    }

    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    @Override
    protected View getContentView() {
        return mView;
    }

    public void bindView(int pos, ChatKitMessage message) {
        // A null message is ignored and the previously recorded one stays in place for clicks.
        if(message != null) {
            this.message = message;
            dealTime();

            dealVCard();
            dealMessageStatues();
            iMessageProvider.bindView(mView, pos, message.rawMessage);
        }
    }


    public void setStyle(int style) {
        if(style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {//只处理左右气泡的风格
            this.style = style;

            // Removing every child and re-running initView rebuilds the base layout and requests a
            // fresh provider view for the new style.
            removeAllViewsInLayout();
            initView();
        }
    }
}
