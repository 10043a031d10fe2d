/*
 * Abstract base for chat message view holders that carries per-row state and callbacks in public
 * fields, which other code sets directly; only the sender flag is set by the constructor.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.model.BaseMessage;

public abstract class BaseMessageViewHolder<MESSAGE extends BaseMessage> extends ViewHolder<MESSAGE> {

    /**
     * Sender flag taken from the constructor; no method here changes it.
     */
    public boolean mIsSender;
    public IImageLoader imageLoader;
    public Context context;
    public MessageAdapter.OnAvatarClickListener<MESSAGE> avatarClickListener;
    public MessageAdapter.OnMsgLongClickListener<MESSAGE> msgLongClickListener;
    public MessageAdapter.OnMsgResendListener<MESSAGE> msgResendListener;
    public MessageAdapter.OnMsgClickListener<MESSAGE> msgClickListener;
    /**
     * Plain public flag that callers toggle directly; isSelected() only reads it.
     */
    public boolean isSelected = false;
    public int position;
    public float density;
    public MediaPlayer mediaPlayer;

    public BaseMessageViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }
}
