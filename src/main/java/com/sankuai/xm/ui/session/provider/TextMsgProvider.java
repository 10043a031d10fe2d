/*
 * Renders a plain text message in a bubble with colored, optionally underlined, clickable links.
 * newView fetches the shared MarkupParser and sets the background, padding and text color by
 * style. bindView formats the text through setLinkText and installs click and long-click listeners
 * that capture the bound view and message. setLinkText parses only after some newView call has set
 * markupParser; before that it shows the raw text.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.chatkit.widget.QuoteLinkTextView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.processors.MarkupParser;

/**
 * Des:文本消息视图类
 */

public class TextMsgProvider extends BaseMsgProvider {

    private MarkupParser markupParser;
    /**
     * Links that start with this scheme are treated as handled and never reach WebViewActivity.
     */
    private static final String LINK_DX_SCHEME = "mtdaxiang://";

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object message, long customerContext) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_text_content);
        IMMessage msg = (IMMessage) message;
        // When the sender uid equals the passed id the position is 4; otherwise it is 0.
        if (msg.getFromUid() == customerContext) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int style) {
        markupParser = MarkupParser.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_text_content, viewGroup, false);
        TextMsgViewHolder mHolder = new TextMsgViewHolder();
        mHolder.mLinkTv = (QuoteLinkTextView) view.findViewById(R.id.xmui_tv_chat_txt_msg);
        view.setTag(mHolder);
        // setLinkText reads the holder's style, so link color follows the style of the view being
        // bound.
        mHolder.mStyle = style;
        // Both styles use the same padding; only the background drawable and the text color
        // differ.
        int paddingRes = context.getResources().getDimensionPixelOffset(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_content_padding);
        int textPadingRes = context.getResources().getDimensionPixelOffset(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_text_padding_top);
        switch (style) {
            case 0:
                mHolder.mLinkTv.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_left);
                mHolder.mLinkTv.setPadding(paddingRes, textPadingRes, paddingRes, textPadingRes);
                mHolder.mLinkTv.setTextColor(context.getResources().getColor(R.color.xmui_chat_msg_text_color_left));
                break;
            default:
                mHolder.mLinkTv.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_right);
                mHolder.mLinkTv.setPadding(paddingRes, textPadingRes, paddingRes, textPadingRes);
                mHolder.mLinkTv.setTextColor(context.getResources().getColor(R.color.xmui_chat_msg_text_color_right));
                break;
        }
        return view;
    }

    @Override
    public void bindView(View v, int position, Object message) {
        TextMsgViewHolder mHolder = (TextMsgViewHolder) v.getTag();
        // The cast requires a TextMessage; any other message type throws here.
        setLinkText(v, mHolder, ((TextMessage) message).getText());

        if (mHolder != null) {
            // Each bind installs a new listener that replaces the previous one, so a reused view's
            // clicks refer to the message bound now.
            mHolder.mLinkTv.setOnLinkClickListener(new LinkTextView.OnLinkClickListener() {
                @Override
                public boolean onLinkClick(String linkUrl) {
                    boolean hasConsumed = false;
                    // Phone links go only to the channel listener. If there is no listener, or it
                    // declines, nothing else happens.
                    if (linkUrl.startsWith("tel:")) {
                        OnTextLinkClickListener listener = ActionManager.getInstance().getOnTextLinkClickListener(((TextMessage) message).getChannel());
                        if (listener != null) {
                            hasConsumed = listener.onNumberClick(v.getContext(), linkUrl);
                        }
                    } else {
                        OnTextLinkClickListener listener = ActionManager.getInstance().getOnTextLinkClickListener(((TextMessage) message).getChannel());
                        if (listener != null) {
                            hasConsumed = listener.onLinkClick(v.getContext(), linkUrl);
                        }

                        //自有协议的链接不用网页打开
                        if (linkUrl.startsWith(LINK_DX_SCHEME)) {
                            hasConsumed = true;
                        }
                        // A link from any other scheme that is left unconsumed, such as one
                        // starting with https, opens WebViewActivity with only link_url set and no
                        // title.
                        if (!hasConsumed) {
                            Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                            intent.putExtra("link_url", linkUrl);
                            v.getContext().startActivity(intent);
                        }
                    }
                    // The return value is true in every branch, whether or not anything was
                    // opened.
                    return true;
                }
            });

            mHolder.mLinkTv.setOnLongLinkClickListener(new LinkTextView.OnLinkLongClickListener() {
                @Override
                public boolean onLinkLongClick(Object link) {
                    // A long press on a link is forwarded to onMsgLongClick with the bound
                    // message, and false is returned to LinkTextView.
                    if (message instanceof TextMessage) {
                        onMsgLongClick(v, message);
                    }
                    return false;
                }


            });

            mHolder.mLinkTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes every plain long press on the text view. The message
                    // long-press action is reached only through the link long-click path above.
                    return true;
                }
            });
        }
    }

    private void setLinkText(View v, TextMsgViewHolder mHolder, CharSequence s) {
        if (markupParser != null) {
            // Style 0 takes the out-link color and every other style the in-link color. The parser
            // is shared, so its color and underline settings are set again on each call before
            // parsing.
            if (mHolder.mStyle == 0) {
                markupParser.setLinkColor(v.getContext().getResources().getColor(R.color.xmui_chat_out_link_message_color));
            } else {
                markupParser.setLinkColor(v.getContext().getResources().getColor(R.color.xmui_chat_in_link_message_color));
            }
            // Whether links are underlined comes from a boolean resource, not from the message.
            boolean hasUnderLine = v.getContext().getResources().getBoolean(R.bool.xmui_chat_msg_link_underline);
            markupParser.setHasUnderLine(hasUnderLine);
            mHolder.mLinkTv.setText(markupParser.parse(s));
        } else {
            mHolder.mLinkTv.setText(s);
        }
    }

    class TextMsgViewHolder {
        QuoteLinkTextView mLinkTv;
        /**
         * The style is captured when the view is created and read by setLinkText on every bind.
         */
        int mStyle;
    }
}
