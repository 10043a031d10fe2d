/*
 * Binds an image chat message to a recycled list row. It shows the optional date header and loads
 * the own or peer avatar and the picture through the inherited imageLoader. It sizes the bubble
 * from the message or from the local file's bounds, and routes avatar, click, long-click and
 * resend taps to the listeners held by the base holder. A spinner is shown at the start of each
 * bind and is hidden by a shared RequestListener when the load succeeds or fails. On outgoing
 * rows, the send status decides which of the sending spinner, resend button and read label are
 * visible, while applyStyle sets text, background and avatar size from a CommonListStyle.
 */
package com.dianping.parrot.kit.commons.holders;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IStyleMessage;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.widget.bubble.BubbleImageView;
import com.dianping.parrot.parrotlib.common.Sender;

public class ImageViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> implements IStyleMessage {

    private TextView dateTv;

    private BubbleImageView photoIv;

    /**
     * Looked up only for sender rows and null for incoming rows, so every use of this and resendIb
     * sits under an mIsSender check.
     */
    private ProgressBar sendingPb;

    private ImageView resendIb;

    private ImageView avatarIv;

    /**
     * Spinner shown over the picture while it loads; the shared listener hides it.
     */
    private ProgressBar imageLoading;

    protected TextView isRead;

    /**
     * Created once per holder and reused by every bind, so it always hides this holder's own
     * spinner.
     */
    private RequestListener listener;

    public ImageViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        dateTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_date);
        photoIv = (BubbleImageView) itemView.findViewById(R.id.bell_iv_msgitem_photo);
        avatarIv = (ImageView) itemView.findViewById(R.id.bell_iv_msgitem_avatar);
        imageLoading = (ProgressBar) itemView.findViewById(R.id.image_loading);
        isRead = (TextView)itemView.findViewById(R.id.isRead);

        // Both callbacks return false, so Glide still applies the image, or its own failure
        // handling, to the target after the spinner is hidden.
        listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                imageLoading.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                imageLoading.setVisibility(View.GONE);
                return false;
            }
        };

        if (isSender) {
            sendingPb = (ProgressBar) itemView.findViewById(R.id.bell_pb_msgitem_sending);
            resendIb = (ImageView) itemView.findViewById(R.id.bell_ib_msgitem_resend);
        }
    }

    @Override
    public void onBind(final MESSAGE message) {
        // Shown again on every bind because the row may have hidden it while showing an earlier
        // message.
        imageLoading.setVisibility(View.VISIBLE);
        final ImageMessage imageMessage = (ImageMessage) message;

        if (!TextUtils.isEmpty(imageMessage.getDateTime())) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(imageMessage.getDateTime());
        } else {
            dateTv.setVisibility(View.GONE);
        }

        // Sender rows show their own avatar and receiver rows the peer's; with no loader the
        // avatar slot goes INVISIBLE, which keeps its space in the layout.
        if(this.imageLoader != null) {

            if (mIsSender) {
                this.imageLoader.loadAvatarImage(context, avatarIv, imageMessage.getSelfAvatar(), mIsSender);
            } else {
                this.imageLoader.loadAvatarImage(context, avatarIv, imageMessage.getPeerAvatar(), mIsSender);
            }

        } else if(this.imageLoader == null) {
            avatarIv.setVisibility(View.INVISIBLE);
        }

        float w = imageMessage.getWidth();
        float h = imageMessage.getHeight();
        // A zero width or height means the message carries no usable size, so the bounds are read
        // from the local file: 0x480 with a 1080x1920 file gives 1080x1920. If the file can't be
        // decoded, the bounds aren't positive and the message's own values are kept.
        if (w == 0 || h == 0) {
            Point p = getSize(imageMessage.getLocalPath());
            if (p.x > 0 && p.y > 0) {
                w = p.x;
                h = p.y;
            }
        }
        photoIv.setSize(w, h);

        // With no loader, nothing will call the listener, so the spinner is hidden here.
        if (this.imageLoader == null) {
            imageLoading.setVisibility(View.GONE);
        } else if (mIsSender) {
            // Sender rows prefer the local file, then the small remote URL, then the large one;
            // parrot_empty_bg shows as the placeholder until the load ends.
            this.imageLoader.loadImageWithPlaceholderAndListener(context, photoIv, (imageMessage.getLocalPath()) == null ? (imageMessage.getRemoteSmallURL() == null?imageMessage.getRemoteLargeURL():imageMessage.getRemoteSmallURL()) : imageMessage.getLocalPath(), listener, R.drawable.parrot_empty_bg);
        } else {
            // Receiver rows try only the small remote URL and then the large one.
            this.imageLoader.loadImageWithPlaceholderAndListener(context, photoIv, (imageMessage.getRemoteSmallURL()) == null ? imageMessage.getRemoteLargeURL() : imageMessage.getRemoteSmallURL(), listener, R.drawable.parrot_empty_bg);
        }

        // Listeners are set again on each bind so they capture the message bound now, not one from
        // an earlier use of the row.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });

        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message);
                }
            }
        });

        photoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMessageLongClick(message, view);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        if (mIsSender) {
                resendIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgResendListener != null) {
                            // MEDIA tells the resend listener that this message is media rather
                            // than text.
                            msgResendListener.onMessageResend(Sender.MEDIA, message);
                        }
                    }
                });

            // Each case sets all three status views, since a recycled row may still show the state
            // of an earlier message.
            switch (imageMessage.getSendStatus()) {
                case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.VISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;

                case SEND_FAILED:
                    isRead.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    // Cancels any pending Glide load into the button, such as an illicit-content
                    // image from an earlier SEND_ILLEGAL bind, so that load can't later replace
                    // the error icon.
                    Glide.clear(resendIb);
                    resendIb.setImageResource(R.drawable.bell_send_msg_error);
                    sendingPb.setVisibility(View.INVISIBLE);
                    Log.i("PhotoViewHolder", "send image failed");
                    break;

                case SEND_SUCCEED:
                    // The label text differs for read and unread messages.
                    if(message.isRead()){
                        isRead.setText("已读");
                    }else{
                        isRead.setText("未读");
                    }

                    isRead.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    Log.i("PhotoViewHolder", "send image succeed");
                    break;

                case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    Log.i("PhotoViewHolder", "send image succeed");
                    break;
                // The button shows the message's illicit-content image, with the error icon as
                // placeholder; with no loader it keeps whatever drawable it had.
                case SEND_ILLEGAL:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    if(this.imageLoader != null) {
                        this.imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), R.drawable.bell_send_msg_error);
                    }
                    break;

            }
        }

    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeFile allocates no bitmap and
     * only fills outWidth and outHeight, which are not positive when the file can't be decoded.
     */
    private Point getSize(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path,options);

        return new Point(options.outWidth, options.outHeight);
    }


    @Override
    public void applyStyle(CommonListStyle style) {
        dateTv.setTextSize(style.getDateTextSize());
        dateTv.setTextColor(style.getDateTextColor());

        // Sender rows also get the styled spinner drawables, but only when the style supplies
        // them; otherwise the layout's defaults stay.
        if (mIsSender) {
            photoIv.setBackgroundDrawable(style.getSendPhotoMsgBg());
            if (style.getSendingProgressDrawable() != null) {
                sendingPb.setProgressDrawable(style.getSendingProgressDrawable());
            }

            if (style.getSendingIndeterminateDrawable() != null) {
                sendingPb.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
        } else {
            photoIv.setBackgroundDrawable(style.getReceivePhotoMsgBg());
        }

        // The avatar size is written into the existing layout params and set back on the view so
        // the new size takes effect.
        ViewGroup.LayoutParams layoutParams = avatarIv.getLayoutParams();
        layoutParams.width = style.getAvatarWidth();
        layoutParams.height = style.getAvatarHeight();
        avatarIv.setLayoutParams(layoutParams);
    }
}
