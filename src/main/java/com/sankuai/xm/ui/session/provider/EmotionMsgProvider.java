/*
 * Renders large emoticon messages as an image, or as a text bubble when the emoticon's name has no
 * drawable. getMessageLayoutConfig picks the content layout and a position from the sender,
 * newView inflates the layout and stores a holder in the view tag, and bindView looks the name up
 * in a Smileys set. That set is built on the first bind and kept in a field for later binds.
 * dealEmotion then switches between the image and the fallback text.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.panel.entity.SmileysSource;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.smiley.SmileyManager;

/**
 * 描述：大表情
 */
public class EmotionMsgProvider extends BaseMsgProvider {
    class EmotionMsgViewHolder {
        ImageView mImgEmotion = null;

        TextView mTvEmotion = null;
    }
    Smileys smiley;
    private int mStyle;

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_emotion_content);
        IMMessage imMessage = (IMMessage) obj;

        // Messages whose sender is currentUid get position 4, and all others get position 0.
        if (imMessage.getFromUid() == currentUid) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int viewType) {
        // 表情布局
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_emotion_content, viewGroup, false);

        // 创建viewholer并绑定显示内容
        EmotionMsgViewHolder emotionMsgViewHolder = new EmotionMsgViewHolder();
        // bindView reads this holder back from the tag, so each bound view must come from newView.
        view.setTag(emotionMsgViewHolder);
        emotionMsgViewHolder.mImgEmotion =
                (ImageView) view.findViewById(R.id.xmui_iv_chat_emotion);
        emotionMsgViewHolder.mTvEmotion =
                (TextView) view.findViewById(R.id.xmui_tv_chat_emotion_default);

        // 聊天气泡的左右padding的通用部分提取出来用在字符串
        int msgPaddingSide =
                context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        int msgPaddingUpTop =
                context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_text_padding_top);
        // viewType 0 takes the left bubble drawable and any other value takes the right one;
        // padding and text color are the same in both branches and affect only the fallback text.
        switch (viewType) {
            case 0:
                emotionMsgViewHolder.mTvEmotion.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_left);
                emotionMsgViewHolder.mTvEmotion.setPadding(msgPaddingSide,msgPaddingUpTop,msgPaddingSide,msgPaddingUpTop);
                emotionMsgViewHolder.mTvEmotion.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
            default:
                emotionMsgViewHolder.mTvEmotion.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_right);
                emotionMsgViewHolder.mTvEmotion.setPadding(msgPaddingSide,msgPaddingUpTop,msgPaddingSide,msgPaddingUpTop);
                emotionMsgViewHolder.mTvEmotion.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
        }

        return view;
    }

    @Override
    public void bindView(View view, int position, Object obj) {
        EmotionMsgViewHolder emotionMsgViewHolder = (EmotionMsgViewHolder) view.getTag();
        EmotionMessage emotionMessage = (EmotionMessage) obj;
        // The smiley set is created once from the first bound view's context and reused for every
        // later message this provider binds.
        if (smiley == null) {
            loadSmiley(view.getContext());
        }
        dealEmotion(emotionMsgViewHolder, emotionMessage, smiley.source.getDrawable(((EmotionMessage) obj).getName()));
    }

    private void dealEmotion(EmotionMsgViewHolder holder, EmotionMessage emotionMessage, Drawable d) {
        if (emotionMessage != null && holder != null) {
            // With no drawable for the name, the text view shows a fixed label followed by the
            // name and the image is hidden; otherwise the image is shown and the text is hidden.
            if (d == null) {
                holder.mTvEmotion.setVisibility(View.VISIBLE);
                holder.mImgEmotion.setVisibility(View.GONE);

                holder.mTvEmotion.setText("[大表情]" + emotionMessage.getName());
            } else {
                holder.mTvEmotion.setVisibility(View.GONE);
                holder.mImgEmotion.setVisibility(View.VISIBLE);
                holder.mImgEmotion.setImageDrawable(d);
            }
        }
    }

    private void loadSmiley(Context context) {
        if (context != null) {
            smiley = new Smileys();
            smiley.category = context.getString(R.string.xmui_smiley_xiaotuan);

            // Both resource ids must be non-zero to use the arrays from SmileyManager; for
            // example, a non-zero text id with an icon id of 0 falls back to the built-in text and
            // icon arrays.
            int smileyId = SmileyManager.getInstance().getBigSmileyTextResId();
            int iconId = SmileyManager.getInstance().getBigSmileyIconResId();
            if (smileyId != 0 && iconId != 0) {
                // The text array id fills both the first and the third id arguments of ResSource.
                smiley.source = new SmileysSource.ResSource(
                        context, smileyId, iconId, smileyId);
            } else {
                smiley.source = new SmileysSource.ResSource(
                        context, R.array.xmui_xiaotuan_smiley_texts, R.array.xmui_xiaotuan_smiley_icons,
                        R.array.xmui_xiaotuan_smiley_texts);
            }
            smiley.icon = context.getResources().getDrawable(R.drawable.xmui_ic_smileys_tab_xiaotuan);
            smiley.type = 1;
            smiley.extend = "png";
        }
    }
}
