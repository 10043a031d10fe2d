/*
 * Renders a public-notice chat message whose content view is created, bound and handled entirely
 * by an IMessageProvider. The provider-taking constructor asks the provider for a layout config,
 * which sets the bubble style and content resource before initView builds the provider's view in
 * that style and adds it to rlContent. Clicks and long clicks on rlContent are forwarded to the
 * provider with the raw message last stored by bindView, so bindView must run before any tap is
 * handled.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

/**
 * Class name：公告消息
 *
 */
public class ChatPubNoticeMsgView extends BaseChatMsgView {

    private View mView;
    private Context mContext;
    IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    public ChatPubNoticeMsgView(Context context) {
        this(context, null);
    }

    public ChatPubNoticeMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        mContext = context;
        this.iMessageProvider = iMessageProvider;
        // The config is read from the raw message and uid before initView runs, so style is
        // already set when the provider builds its view; a null config keeps the base class
        // defaults.
        messageLayoutConfig = this.iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if(messageLayoutConfig != null){
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public ChatPubNoticeMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPubNoticeMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        super.initBaseView();
        // Views built through the AttributeSet constructors have no provider, so they get no
        // content view here.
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
        if(message != null) {
            // The message is stored before the provider binds, so later clicks pass this message's
            // raw payload; a null message leaves the previous one in place.
            this.message = message;
            dealTime();
            iMessageProvider.bindView(mView, pos, message.rawMessage);
        }
    }
}
