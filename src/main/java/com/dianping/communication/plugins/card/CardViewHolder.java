/*
 * Shows a card message (link "Card", view type "1") as a Picasso view in a white bubble.
 * inflateContentViewWidthBubble inflates picasso_item_message and keeps it as mContainer.
 * bindContentView paints the message's PicassoVCInput, which CardMessageTranslator computes on
 * receive.
 */
package com.dianping.communication.plugins.card;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.picasso.PicassoView;

@ExtraViewHolder(linkName = "Card", viewType = "1")
public class CardViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    private View mContainer;
    PicassoView picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);

    public CardViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Returns null; the content comes from the bubble variant below.
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.picasso_item_message, parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        // The input may be absent if the translator's compute failed or timed out.
        picassoView.paintPicassoInput(message.getPicassoVCInput());
    }
}
