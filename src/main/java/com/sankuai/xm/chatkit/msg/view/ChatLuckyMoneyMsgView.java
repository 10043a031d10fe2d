/*
 * Shows a lucky-money chat message. initView builds the base bubble, picks a left or right
 * background from style, finds the greeting TextView and forwards click and long-click on the
 * bubble to the listeners held by the base class. setMessage stores a non-null message and runs
 * dealView, which refreshes time, card and status and then sets the greeting text. setStyle
 * accepts only 0 or 4 and rebuilds the view so the background follows the new style.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMoneyInfo;

/**
 * 红包消息
 */

public class ChatLuckyMoneyMsgView extends BaseChatMsgView<ChatLuckyMoneyMsgView.Customizing> {
    /**
     * 红包祝福语
     */
    private TextView greetingsText;

    public ChatLuckyMoneyMsgView(final Context context) {
        this(context, null);
    }

    /**
     * Sets style after super and before initView, so the background switch sees the requested
     * value; the attribute constructors leave style as the base class set it.
     */
    public ChatLuckyMoneyMsgView(final Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatLuckyMoneyMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLuckyMoneyMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealMoneyInfo();
    }

    private void dealMoneyInfo() {
        // A body of any other type leaves the greeting TextView untouched, so a reused view keeps
        // showing the previous greeting.
        if (message.body instanceof ChatKitMoneyInfo) {
            ChatKitMoneyInfo chatLucyMoneyInfo = (ChatKitMoneyInfo)message.body;
            greetingsText.setText(chatLucyMoneyInfo.greetings);
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_lucky_money_content;
    }

    private void initView() {
        super.initBaseView();
        // Only 0 selects the left background; every other value, 4 included, gets the right one.
        switch(style) {
            case 0:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_lucky_money_bg_left_default);
                break;
            default:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_lucky_money_bg_right_default);
                break;
        }
        greetingsText = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_lucky_money_greetings);
        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatLuckyMoneyMsgView.this);
                }
            }
        });
        rlContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatLuckyMoneyMsgView.this);
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the click
                // listener may also run on release.
                return false;
            }
        });
    }

    /**
     * 设置消息显示类型
     *
     * @param type 消息显示类型
     */
    public void setStyle(int type) {
        // Other values are ignored and the current layout stays. The children are cleared so that
        // initView rebuilds the bubble and rebinds greetingsText and both listeners.
        if (type == 0 || type == 4) {
            this.style = type;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatKitMessage message) {
        // A null message is ignored and the previously set message stays displayed.
        if (null != message) {
            this.message = message;
            dealView();
        }
    }

    public static class Customizing extends BaseChatMsgView.Customizing {
    }

}
