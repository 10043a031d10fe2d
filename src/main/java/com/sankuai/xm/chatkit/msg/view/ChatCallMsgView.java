/*
 * Renders a call-record chat message. The constructors run initView, which builds the left or
 * right layout chosen by style, clears the bubble padding and forwards clicks on the call area to
 * the message click listener. setMessage stores the message and refreshes time, avatar, status,
 * the left-side unread dot and the description text. updateCallStatus writes status, duration and
 * callback flag into the stored body and then refreshes only the description.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatkitCallInfo;

public class ChatCallMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing> {

    private ImageView mImgUnreadPoint;
    private TextView  mTvCallDescription;

    public ChatCallMsgView(Context context) {
        this(context, null);
    }

    public ChatCallMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatCallMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCallMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealCallInfo();
    }

    /**
     * Casts the body to ChatkitCallInfo without checking, so a message must carry that type. Only
     * the left style toggles the unread dot.
     */
    @Override
    protected void dealMessageStatues() {
        super.dealMessageStatues();
        if (style == CHAT_MSG_STYLE_LEFT) {
            if (((ChatkitCallInfo)message.body).isCallMsgUnread()) {
                mImgUnreadPoint.setVisibility(VISIBLE);
            } else {
                mImgUnreadPoint.setVisibility(GONE);
            }
        }
    }

    /**
     * Because the layout depends on style, style has to be set before initBaseView runs, which is
     * why the int constructor assigns it first.
     */
    @Override
    public int getContentLayoutResource() {
        return style == CHAT_MSG_STYLE_LEFT ? R.layout.xmui_chatmsg_call_left
            : R.layout.xmui_chatmsg_call_right;
    }

    private void initView() {
        super.initBaseView();
        // Zero padding lets the call layout fill the bubble edge to edge.
        rlContent.setPadding(0, 0, 0, 0);
        mTvCallDescription = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_call_msg);
        mImgUnreadPoint = (ImageView) rlContent.findViewById(R.id.xmui_iv_chat_call_unread);
        findViewById(R.id.xmui_rl_chat_msg_call_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatCallMsgView.this);
                }
            }
        });
    }

    public void setStyle(int style) {
        if (style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            dealView();
        }
    }

    /**
     * Returns silently when there is no message or the body has a different type. The setters
     * change the body object the message holds, so any other holder of that message sees the new
     * values too.
     */
    public void updateCallStatus(int status, long duration, boolean hasCallback) {
        if (message == null || !(message.body instanceof ChatkitCallInfo)) {
            return;
        }
        ((ChatkitCallInfo)message.body).setCallStatus(status);
        ((ChatkitCallInfo)message.body).setCallDur(duration);
        ((ChatkitCallInfo)message.body).setHasCallback(hasCallback);
        dealCallInfo();
    }

    /**
     * Style 4 gets the description built with true and style 0 with false; any other style leaves
     * the text unchanged. A null body skips the update.
     */
    private void dealCallInfo() {
        ChatkitCallInfo callInfo = (ChatkitCallInfo)message.body;
        if (callInfo == null) {
            return;
        }
        switch (style) {
            case 4:
                mTvCallDescription.setText(callInfo.getCallDescription(true));
                break;
            case 0:
                mTvCallDescription.setText(callInfo.getCallDescription(false));
                break;
            default:
                break;
        }
    }
}
