/*
 * Displays a chat message whose content view is supplied by an IMessageProvider, while the view
 * itself contributes the base bubble, time, vCard and status handling. The provider constructor
 * reads a layout config to pick the bubble style and content resource, then initView builds the
 * provider's view in that style. bindView stores the message, refreshes the base parts and hands
 * the raw message to the provider, and the click handlers forward that stored message. setStyle
 * rebuilds the whole view so the provider can produce a view for the new side.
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
 * Class name：文本消息之类
 *
 */
public class ChatTextMsgView extends BaseChatMsgView<ChatTextMsgView.Customizing> {

    /**
     * Carries an optional MarkupParser; setMarkupParser returns this so settings can be chained.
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

    public ChatTextMsgView(Context context) {
        this(context, null);
    }

    public ChatTextMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        mContext = context;
        this.iMessageProvider = iMessageProvider;
        messageLayoutConfig = this.iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if(messageLayoutConfig != null){
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatTextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTextMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        super.initBaseView();
        //自身无法初始化view，完全依赖于provider
        if (iMessageProvider == null) {
            // Returning here leaves mView null and sets no click listeners on rlContent, which is
            // the path taken by the AttributeSet constructors.
            return;
        }
        mView = iMessageProvider.newView(mContext, null, style);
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
                // Returning true consumes the long press, so releasing it does not also fire the
                // click handler.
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
        // A null message does nothing, keeping the previously bound message for click handling.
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

            // Clearing all children and re-running initView inflates the base layout again and
            // asks the provider for a new view built with the new style.
            removeAllViewsInLayout();
            initView();
        }
    }
}
