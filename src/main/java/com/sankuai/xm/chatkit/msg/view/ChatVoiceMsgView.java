package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitAudioInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.util.UiUtils;

public class ChatVoiceMsgView extends BaseChatMsgView<ChatVoiceMsgView.Customizing> {

    /**
     * Duration limits for the bubble width, in seconds: below 10 gives the minimum width, and 60
     * or more gives the maximum.
     */
    private static final int MAX_DURATION = 60;    //秒
    private static final int MIN_SHOW_DURATION = 10;

    public ImageView mImgAnim = null;
    public TextView mTvVoiceDur = null;
    public ImageView mImgUnreadPoint = null;
    public RelativeLayout rlBubble = null;

    public boolean isPlaying = false;

    public ChatVoiceMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatVoiceMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatVoiceMsgView(Context context) {
        this(context, null);
    }

    public ChatVoiceMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The body must be a ChatKitAudioInfo. The cast for the duration text is unchecked and throws
     * on any other body.
     */
    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        rlBubble.getLayoutParams().width = (int) getVoiceWidth();
        mTvVoiceDur.setText(parseVoiceDur(((ChatKitAudioInfo) message.body).duration));
    }

    /**
     * The duration is in seconds. 45 gives "45''", 120 gives "2'", and 75 gives "1'15''". Values
     * below 60, including negatives, keep the seconds form.
     */
    public String parseVoiceDur(short duration) {
        if (duration / 60 <= 0) {
            return duration + "''";
        } else if (duration % 60 == 0) {
            return duration / 60 + "'";
        } else {
            return duration / 60 + "'" + duration % 60 + "''";
        }
    }

    // 0: received message, 4: sent message
    @Override
    public int getContentLayoutResource() {
        return style == CHAT_MSG_STYLE_LEFT ?
                R.layout.xmui_chatmsg_voice_left :
                R.layout.xmui_chatmsg_voice_right;
    }

    private void initView() {
        super.initBaseView();
        // Padding is cleared so the bubble alone sets the visual inset.
        rlContent.setPadding(0, 0, 0, 0);
        rlBubble = rlContent.findViewById(R.id.xmui_rl_chat_msg_voice_content);
        mImgAnim = rlContent.findViewById(R.id.xmui_img_chat_msg_voice);
        mTvVoiceDur = rlContent.findViewById(R.id.xmui_tv_chat_voice_dur);
        mImgUnreadPoint = rlContent.findViewById(R.id.xmui_iv_chat_voice_unread);
        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatVoiceMsgView.this);
                }
            }
        });
        rlContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatVoiceMsgView.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only 0 and 4 are accepted. Rebuilding is needed because the inflated layout depends on the
     * style.
     */
    public void setStyle(int style) {
        if (style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    @Override
    public void updateStatus(int status) {
        // The new status is written into the shared message object, so other holders of that
        // message see it too.
        if (message != null) {
            message.msgStatus = status;
            dealMessageStatues();
        }
    }

    // status 3 means the voice message has been played
    @Override
    protected void dealMessageStatues() {
        super.dealMessageStatues();
        // Only received messages (style 0) show the unread dot.
        if (style == CHAT_MSG_STYLE_LEFT) {
            if (message.msgStatus != ChatKitMessage.MsgStatus.MSG_STATUS_READ) {
                mImgUnreadPoint.setVisibility(View.VISIBLE);
            } else {
                mImgUnreadPoint.setVisibility(View.GONE);
            }
        }
    }

    public void setMessage(ChatKitMessage message) {
        if (message != null) {
            this.message = message;
            dealView();
        }
    }

    /**
     * Starting twice has no effect. For a received message, starting also marks it as played (3)
     * locally and hides the dot. The running drawable is kept in the view tag so stopPlayAnim can
     * stop that same instance.
     */
    public void startPlayAnim() {
        if (!isPlaying) {
            if (style == CHAT_MSG_STYLE_RIGHT) {
                mImgAnim.setImageResource(R.drawable.xmui_selector_chat_voice_anim_right);
            } else {
                mImgAnim.setImageResource(R.drawable.xmui_selector_chat_voice_anim_left);
                mImgUnreadPoint.setVisibility(GONE);
                message.msgStatus = ChatKitMessage.MsgStatus.MSG_STATUS_READ;
            }
            // This cast needs the drawable resource to inflate as an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) mImgAnim.getDrawable();
            animationDrawable.start();
            mImgAnim.setTag(animationDrawable);
            isPlaying = true;
        }
    }

    public void stopPlayAnim() {
        if (isPlaying) {
            // The tag holds the drawable saved by startPlayAnim. Once stopped, a fixed frame is
            // shown in its place.
            AnimationDrawable animationDrawable = (AnimationDrawable) mImgAnim.getTag();
            animationDrawable.stop();
            if (style == CHAT_MSG_STYLE_RIGHT) {
                mImgAnim.setImageResource(R.drawable.xmui_chat_voice_playing_right_f3);
            } else {
                mImgAnim.setImageResource(R.drawable.xmui_chat_voice_playing_left_f3);
            }
            isPlaying = false;
        }
    }

    private double getVoiceWidth() {
        // A width callback set in the customizing config fully replaces the default width rule.
        if (getCustomizingConfig() != null && getCustomizingConfig().getGetVoiceWidthCallable() != null) {
            return getCustomizingConfig().getGetVoiceWidthCallable().getVoiceWidth(this);
        } else {
            return getDefaultVoiceWidth();
        }
    }

    private double getDefaultVoiceWidth() {
        if (message != null && message.body instanceof ChatKitAudioInfo) {
            ChatKitAudioInfo audio = (ChatKitAudioInfo) message.body;
            int duration = (int) audio.duration;

            int min;
            if (UiUtils.getPhoneDensity(mContext) < 2.0f) {
                min = UiUtils.dp2px(mContext,getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_low_density));
            } else {
                min = UiUtils.dp2px(mContext,getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_high_density));
            }
            // The maximum extra width is half the screen width in pixels.
            int max = (int) (getResources().getDisplayMetrics().widthPixels * 0.5f);
            if (duration < MIN_SHOW_DURATION) { // 时长不足10s，语音气泡长度 min
                return min;
            } else if (duration >= MAX_DURATION) { // 时长60s及以上，语音气泡长度 min+max
                return min + max;
            } else {// 时长范围 10-59s，语音气泡长度 min+max*(duration-10)/50
                // Linear between the limits. For example, with a 1080 px screen, max is 540, and
                // 35 s gives 25/50 = 0.5, so the width is min + 270.
                double variable = (double) (duration - MIN_SHOW_DURATION) / (MAX_DURATION - MIN_SHOW_DURATION);
                return min + max * variable;
            }
        }
        // Bodies that are not audio get the low-density minimum width.
        return UiUtils.dp2px(mContext,getResources().getDimensionPixelSize(R.dimen.xmui_voice_width_low_density));
    }

    public static class Customizing extends BaseChatMsgView.Customizing {

        private GetVoiceWidthCallable mGetVoiceWidthCallable;

        public GetVoiceWidthCallable getGetVoiceWidthCallable() {
            return mGetVoiceWidthCallable;
        }

        public Customizing setGetVoiceWidthCallable(GetVoiceWidthCallable getVoiceWidthCallable) {
            mGetVoiceWidthCallable = getVoiceWidthCallable;
            return this;
        }

        /**
         * Returns the bubble width in pixels for the given view. The result is cast to int by the
         * caller.
         */
        public interface GetVoiceWidthCallable {
            double getVoiceWidth(ChatVoiceMsgView chatVoiceMsgView);
        }
    }
}
