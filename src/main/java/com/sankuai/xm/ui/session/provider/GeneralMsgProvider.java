/*
 * Displays any message this provider receives as a fixed unsupported-type notice inside a chat
 * bubble. getMessageLayoutConfig chooses the general content layout and a sender-based position,
 * newView inflates the layout and stores a holder in the tag, and bindView fills that holder.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * 描述：通用消息
 * <p>
 */
public class GeneralMsgProvider extends BaseMsgProvider {
    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid) {
        IMMessage imMessage = (IMMessage) obj;
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_general_content);
        // A message from currentUid gets position 4, and any other sender gets position 0.
        if (imMessage.getFromUid() == currentUid) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    class TextMsgViewHolder {
        TextView mShowTxt = null;
    }

    @Override
    public void bindView(View view, int position, Object obj) {
        // A view without this holder in its tag is left untouched.
        TextMsgViewHolder textMsgViewHolder = (TextMsgViewHolder) view.getTag();
        if (textMsgViewHolder != null) {
            // 通用消息统一显示为不支持该消息类型的提示
            textMsgViewHolder.mShowTxt.setText(R.string.sdkchat_send_message_error_unsupport_msg_type);
        }
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int viewType) {
        // The layout comes from the chatkit R imported here, matching the id used in
        // getMessageLayoutConfig.
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_general_content, viewGroup, false);

        TextMsgViewHolder textMsgViewHolder = new TextMsgViewHolder();
        // The lookup result is stored unchecked, and bindView writes to it on every bind.
        textMsgViewHolder.mShowTxt = (TextView) view.findViewById(R.id.xmui_tv_chat_general_msg);
        view.setTag(textMsgViewHolder);

        // 聊天气泡的左右padding的通用部分提取出来用在字符串
        int msgPaddingSide =
                context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        int msgPaddingUpTop =
                context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_text_padding_top);
        // viewType 0 puts the left bubble drawable on the root view and any other value puts the
        // right one; the text padding and color are set the same way in both branches.
        switch (viewType) {
            case 0:
                view.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_left);
                textMsgViewHolder.mShowTxt.setPadding(msgPaddingSide,msgPaddingUpTop,msgPaddingSide,msgPaddingUpTop);
                textMsgViewHolder.mShowTxt.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
            default:
                view.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_right);
                textMsgViewHolder.mShowTxt.setPadding(msgPaddingSide,msgPaddingUpTop,msgPaddingSide,msgPaddingUpTop);
                textMsgViewHolder.mShowTxt.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
        }
        return view;
    }
}
