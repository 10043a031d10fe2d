/*
 * Binds a text chat message to a recycled list row. The body is shown either as a sticker, in its
 * own container with the bubble hidden, or as text in the bubble, with MoonUtils turning face
 * expressions and tags in it into spans. It then fills the optional date header and the avatar
 * through the inherited imageLoader, and on outgoing rows sets the read label, sending spinner and
 * resend button from the send status. Message, avatar and resend taps go to the listeners held by
 * the base holder, and applyStyle sizes and colors the bubble text, date and avatar from a
 * CommonListStyle.
 */
package com.dianping.parrot.kit.commons.holders;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.interfaces.IStyleMessage;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.utils.LinkMovementClickMethod;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.kit.widget.bubble.BubbleLayout;
import com.dianping.parrot.parrotlib.common.Sender;

public class TextViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> implements IStyleMessage {

    protected TextView msgTv;

    protected ImageView resendIb;

    protected ProgressBar sendingPb;

    protected TextView dateTv;

    protected ImageView avatarIv;

    /**
     * Shown in place of bubbleLayout when the message is a sticker.
     */
    protected TextView stickerContainer;

    protected TextView isRead;

    protected BubbleLayout bubbleLayout;

    /**
     * Every view, including the send-status views, is looked up whatever the value of isSender.
     */
    public TextViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        msgTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_message);
        dateTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_date);
        avatarIv = (ImageView) itemView.findViewById(R.id.bell_iv_msgitem_avatar);
        resendIb = (ImageView) itemView.findViewById(R.id.bell_ib_msgitem_resend);
        sendingPb = (ProgressBar) itemView.findViewById(R.id.bell_pb_msgitem_sending);
        stickerContainer = (TextView) itemView.findViewById(R.id.sticker_container);
        bubbleLayout = (BubbleLayout) itemView.findViewById(R.id.bb_layout);
        isRead = (TextView)itemView.findViewById(R.id.isRead);
    }

    @Override
    public void onBind(final MESSAGE message) {
        String messageString = message.getMessageBody();
        if (messageString != null) {
            // Turns each two-character backslash-n sequence stored in the body into a real line
            // break; a null body stays null.
            messageString = messageString.replace("\\n", "\n");
        }
        // The bubble is shown and the sticker container hidden by default on every bind, since the
        // row may last have shown a sticker.
        bubbleLayout.setVisibility(View.VISIBLE);
        stickerContainer.setVisibility(View.GONE);
        // A message is rendered only when it has a non-null real type and a non-empty type;
        // otherwise the fixed fallback notice is shown instead.
        if (message.getRealType() != null && !TextUtils.isEmpty(message.getType())) {
            if (message.getType().equals(DefaultMessageType.SEND_STICKER_TEXT.getType())) {
                stickerContainer.setVisibility(View.VISIBLE);
                bubbleLayout.setVisibility(View.GONE);
                // The body is a sticker tag and is replaced by its mapped value from the
                // EmojiManager table; a tag not in the table yields null.
                messageString = EmojiManager.getmTtickerTagMap().get(messageString);
                // The sticker container uses the platform LinkMovementMethod, while bubble text
                // uses the kit's LinkMovementClickMethod.
                stickerContainer.setMovementMethod(LinkMovementMethod.getInstance());
                MoonUtils.identifyFaceExpressionAndATags(stickerContainer.getContext(), stickerContainer, messageString, 0);
            } else {
                msgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
                MoonUtils.identifyFaceExpressionAndATags(msgTv.getContext(), msgTv, messageString, 0);
            }
        } else {
            // Fixed notice shown for messages this code can't render.
            messageString = "[当前版本不支持此类消息]";
            msgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            MoonUtils.identifyFaceExpressionAndATags(msgTv.getContext(), msgTv, messageString, 0);
        }
        if (!TextUtils.isEmpty((message.getDateTime()))) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(message.getDateTime());
        } else {
            dateTv.setVisibility(View.GONE);
        }

        // Sender rows show their own avatar and receiver rows the peer's; with no loader the
        // avatar slot goes INVISIBLE but keeps its space.
        if(this.imageLoader != null) {

            if (mIsSender) {
                this.imageLoader.loadAvatarImage(context, avatarIv, message.getSelfAvatar(), mIsSender);
            } else {
                this.imageLoader.loadAvatarImage(context, avatarIv, message.getPeerAvatar(), mIsSender);
            }

        } else if(this.imageLoader == null) {
            avatarIv.setVisibility(View.INVISIBLE);
        }

        if (mIsSender) {
            resendIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        // TXT tells the resend listener that this message is text rather than
                        // media.
                        msgResendListener.onMessageResend(Sender.TXT, message);
                    }
                }
            });

            // Each case sets all three status views, since a recycled row may still show the state
            // of an earlier message.
            switch (message.getSendStatus()) {
                case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.VISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    Log.i("TxtViewHolder", "sending message");
                    break;

                case SEND_FAILED:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    Log.i("TxtViewHolder", "send message failed");
                    // The error icon is set here because an earlier SEND_ILLEGAL bind may have
                    // loaded another image into the button.
                    resendIb.setImageResource(R.drawable.bell_send_msg_error);
                    resendIb.setVisibility(View.VISIBLE);
                    break;

                case SEND_SUCCEED:
                    if(message.isRead()){
                        isRead.setText("已读");
                    }else{
                        isRead.setText("未读");
                    }
                    isRead.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;

                case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_ILLEGAL:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    // With no loader, the button keeps whatever drawable it had before.
                    if(this.imageLoader != null) {
                        this.imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), R.drawable.bell_send_msg_error);
                    }
                    break;
            }
        }

        // Listeners are set on every bind so they capture the message bound now.
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message);
                }
            }
        });

        msgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMessageLongClick(message, view);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });

    }

    @Override
    public void applyStyle(CommonListStyle style) {
        // The maximum bubble width is the window width scaled by the style's bubble max width, cut
        // to whole pixels: 1080 with 0.7 gives 756.
        msgTv.setMaxWidth((int) (style.getWindowWidth() * style.getBubbleMaxWidth()));
        if (mIsSender) {
            msgTv.setTextColor(style.getSendBubbleTextColor());
            msgTv.setTextSize(style.getSendBubbleTextSize());
            msgTv.setPadding(style.getSendBubblePaddingLeft(), style.getSendBubblePaddingTop(),
                    style.getSendBubblePaddingRight(), style.getSendBubblePaddingBottom());

            // Spinner drawables replace the layout defaults only when the style supplies them.
            if (style.getSendingProgressDrawable() != null) {
                sendingPb.setProgressDrawable(style.getSendingProgressDrawable());
            }

            if (style.getSendingIndeterminateDrawable() != null) {
                sendingPb.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
        } else {
            // Receiver rows take the receive-side text color, text size and padding.
            msgTv.setTextColor(style.getReceiveBubbleTextColor());
            msgTv.setTextSize(style.getReceiveBubbleTextSize());
            msgTv.setPadding(style.getReceiveBubblePaddingLeft(), style.getReceiveBubblePaddingTop(),
                    style.getReceiveBubblePaddingRight(), style.getReceiveBubblePaddingBottom());
        }

        dateTv.setTextSize(style.getDateTextSize());
        dateTv.setTextColor(style.getDateTextColor());

        // The avatar size is written into the existing layout params and set back on the view so
        // the new size takes effect.
        ViewGroup.LayoutParams layoutParams = avatarIv.getLayoutParams();
        layoutParams.width = style.getAvatarWidth();
        layoutParams.height = style.getAvatarHeight();
        avatarIv.setLayoutParams(layoutParams);
    }

}
