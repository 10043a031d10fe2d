/*
 * Shows a single-link public message whose content view comes from an IMessageProvider, while the
 * base layout resource is xmui_chatmsg_single_link_pub. The only constructor needs a non-null
 * provider and message, since it reads the provider's layout config before initView. The provider
 * creates, binds and handles clicks for the view, and bindView stores the message that those click
 * handlers later pass on.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;

public class ChatSingleLinkMsgView extends BaseChatMsgView<ChatSingleLinkMsgView.Customizing> {
    private View mView;
    private IMessageProvider iMessageProvider;
    private MessageLayoutConfig messageLayoutConfig;

    /**
     * Holds a description line count that starts at DEFAULT_LINES (-2); UNLIMITED_LINES (-1) is
     * the other sentinel value.
     */
    public static class Customizing extends BaseChatMsgView.Customizing{
        public static final int UNLIMITED_LINES = -1;
        public static final int DEFAULT_LINES = -2;

        private int line = DEFAULT_LINES;

        public int getDescriptLine() {
            return line;
        }

        /**
         * Returns this so setting calls can be chained.
         */
        public Customizing setDescriptLine(int line) {
            this.line = line;
            return this;
        }
    }

    public ChatSingleLinkMsgView(Context context, ChatKitMessage chatKitMessage, long uid, IMessageProvider iMessageProvider) {
        super(context);
        this.iMessageProvider = iMessageProvider;
        messageLayoutConfig = this.iMessageProvider.getMessageLayoutConfig(chatKitMessage.rawMessage, uid);
        if(messageLayoutConfig != null){
            style = messageLayoutConfig.getPosition();
            messageContentResId = messageLayoutConfig.getContentResId();
        }
        initView();
    }

    public IMessageProvider getMessageProvider(){
        return iMessageProvider;
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_single_link_pub;
    }

    private void initView() {
        super.initBaseView();
        // No null check is made here because the only constructor has already dereferenced the
        // provider before calling initView.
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
                return true;
            }
        });
    }





    public void bindView(int pos, ChatKitMessage message) {
        if(message != null) {
            this.message = message;
            dealTime();
            iMessageProvider.bindView(mView, pos, message.rawMessage);
        }
    }


}
