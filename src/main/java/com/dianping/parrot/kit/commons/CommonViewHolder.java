/*
 * Base holder for a chat message row that owns the parts every message type shares: date, avatar,
 * read label, sending spinner and resend button. The constructor asks the subclass for bubble
 * content first and plain content second, shows the layout that received content and tints the
 * bubble with bubbleColor. onBind fills the shared parts from the message, shows the send status
 * on sender rows, attaches click and long-click listeners to whichever layout is visible, and then
 * calls bindContentView for the subclass's own views.
 */
package com.dianping.parrot.kit.commons;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.widget.bubble.BubbleLayout;
import com.dianping.parrot.parrotlib.common.Sender;

/**
 * Base :{@link com.dianping.parrot.kit.commons.BaseMessageViewHolder}
 * while contains common part ui with bubble and noBubble
 */
abstract public class CommonViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {
    protected ImageView avatarIv;          //头像
    protected TextView dateTv;             //消息时间
    public BubbleLayout bubbleLayout;      //带气泡的消息
    public LinearLayout noBubbleLayout;    //不带气泡的消息
    protected TextView isRead;            //消息读取状态
    protected ProgressBar sendingPb;       //消息正在发送的状态
    ImageView resendIb;
    private Drawable resendIcon;

    public CommonViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        this.mIsSender = isSender;

        isRead = (TextView) itemView.findViewById(R.id.isRead);
        dateTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_date);
        avatarIv = (ImageView) itemView.findViewById(R.id.bell_iv_msgitem_avatar);

        bubbleLayout = (BubbleLayout) itemView.findViewById(R.id.bell_tv_msgitem_message_bubble);
        noBubbleLayout = (LinearLayout) itemView.findViewById(R.id.bell_tv_msgitem_message_no_bubble);

        // Both inflate methods are called; a non-null bubble view wins and the plain view is not
        // added. If both return null, neither layout's visibility is changed and nothing is added.
        View bubbleViewContent = inflateContentViewWidthBubble(bubbleLayout);
        View noBubbleViewContent = inflateContentView(noBubbleLayout);
        if (bubbleViewContent != null) {
            bubbleLayout.setVisibility(View.VISIBLE);
            noBubbleLayout.setVisibility(View.GONE);
            bubbleLayout.addView(bubbleViewContent);
            bubbleLayout.setBubbleColor(bubbleColor());
        } else if (noBubbleViewContent != null) {
            noBubbleLayout.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.GONE);
            noBubbleLayout.addView(noBubbleViewContent);
        }
        // The spinner and resend button are looked up only on sender rows, and onBind touches them
        // only when mIsSender is true.
        if (isSender) {
            sendingPb = (ProgressBar) itemView.findViewById(R.id.bell_pb_msgitem_sending);
            resendIb = (ImageView) itemView.findViewById(R.id.bell_ib_msgitem_resend);
            resendIcon = resendIb.getDrawable();
        }
    }


    /**
     * 如果是带气泡的，请在WithBubble方法中实现
     **/
    protected abstract View inflateContentView(ViewGroup parent);

    protected abstract View inflateContentViewWidthBubble(ViewGroup parent);

    protected abstract void bindContentView(MESSAGE message);

    @Override
    public void onBind(final MESSAGE message) {
        // An empty or null date hides the date line instead of showing a blank one.
        if (!TextUtils.isEmpty(message.getDateTime())) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(message.getDateTime());
        } else {
            dateTv.setVisibility(View.GONE);
        }
        // Sender rows show the message's own avatar, received rows the peer's. With no image
        // loader the avatar is made invisible rather than gone, so the row keeps its space.
        if (imageLoader != null) {
            if (mIsSender) {
                imageLoader.loadAvatarImage(context, avatarIv, message.getSelfAvatar(), mIsSender);
            } else {
                imageLoader.loadAvatarImage(context, avatarIv, message.getPeerAvatar(), mIsSender);
            }
        } else if (imageLoader == null) {
            avatarIv.setVisibility(View.INVISIBLE);
        }

        if (mIsSender) {
            // The listener is replaced on each bind so a click reports the message from the latest
            // bind; the resend is always reported as Sender.TXT.
            resendIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(Sender.TXT, message);
                    }
                }
            });
            // Sets the three status views together for each send status; a status not listed here
            // leaves them as the previous bind left them.
            switch (message.getSendStatus()) {
                case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.VISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_FAILED:
                    isRead.setVisibility(View.INVISIBLE);
                    // SEND_ILLEGAL may load another image into the resend button, so the drawable
                    // saved in the constructor is put back here.
                    resendIb.setImageDrawable(resendIcon);
                    resendIb.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_SUCCEED:
                    // Only a successfully sent message shows the read label, with the read or
                    // unread text chosen by isRead.
                    isRead.setText(message.isRead() ? "已读" : "未读");
                    isRead.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_ILLEGAL:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    // The image comes from getIllicitUrl with bell_send_msg_error as placeholder
                    // and error image; without a loader the button keeps its current drawable.
                    if (imageLoader != null) {
                        imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), R.drawable.bell_send_msg_error);
                    }
                    break;
            }
        }
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });

        // Listeners go only on the layout the constructor made visible. Returning true from the
        // long click marks the event as handled even when no listener is set.
        if (bubbleLayout.getVisibility() == View.VISIBLE) {
            bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgClickListener != null) {
                        msgClickListener.onMessageClick(message);
                    }
                }
            });
            bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (msgLongClickListener != null) {
                        msgLongClickListener.onMessageLongClick(message, view);
                    }
                    return true;
                }
            });
        } else if (noBubbleLayout.getVisibility() == View.VISIBLE) {
            noBubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgClickListener != null) {
                        msgClickListener.onMessageClick(message);
                    }
                }
            });
            noBubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (msgLongClickListener != null) {
                        msgLongClickListener.onMessageLongClick(message, view);
                    }
                    return true;
                }
            });
        }
        // The subclass binds its own content views last, after the shared parts.
        bindContentView(message);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 指定气泡的颜色
     */
    @ColorInt
    public abstract int bubbleColor();
}
