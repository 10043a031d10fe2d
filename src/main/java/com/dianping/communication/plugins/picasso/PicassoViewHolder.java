/*
 * Chat list view holder that renders a message's computed Picasso input inside a white bubble.
 * inflateContentViewWidthBubble inflates the content into mContainer, and the constructor then
 * looks up the PicassoView inside it. That inflation must therefore already have happened during
 * the superclass constructor.
 */
package com.dianping.communication.plugins.picasso;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.picasso.PicassoView;

@ExtraViewHolder(linkName = "Picasso", viewType = "99998")
public class PicassoViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {
    private View mContainer;
    PicassoView picassoView;

    public PicassoViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        // mContainer has no field initializer, so a value assigned during super(...) is not
        // overwritten before this lookup.
        picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.picasso_item_message,
                parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        picassoView.paintPicassoInput(message.getPicassoVCInput());
    }

}
