/*
 * Renders a deposit message as an orange bubble whose text states the amount and whether it is
 * still due or already paid. The amount is read from the message body, not from the money field.
 * Paid requests are dimmed.
 */
package com.dianping.communication.plugins.subscription;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;

/**
 * viewType "17" matches SubscriptionFunctionItem.getType().
 */
@ExtraViewHolder(linkName = "Subscription", viewType = "17")
public class SubscriptionViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {
    private TextView desc;
    private LinearLayout rootView;
    private View mContainer;
    public SubscriptionViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        desc = itemView.findViewById(R.id.desc);
        rootView = itemView.findViewById(R.id.rootView);
    }

    @Override
    public int bubbleColor() {
        return Color.parseColor("#FC7C43");
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Returns null because the content is built by inflateContentViewWidthBubble, inside the
        // bubble.
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.chatitem_subscription_layout, parent, false);

        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        if (message instanceof SubscriptionMessage) {
            SubscriptionMessage subscriptionMessage = (SubscriptionMessage) message;
            // Views are reused, so state 0 resets alpha to 1 to undo a 0.4 left by an earlier paid
            // message. For body "200" the text reads "向对方收款200元". Any other state leaves the
            // previous text and alpha in place.
            if (subscriptionMessage.getState() == 0) {
                desc.setText("向对方收款" +  subscriptionMessage.getMessageBody() + "元");
                bubbleLayout.setAlpha(1f);
            } else if (subscriptionMessage.getState() == 1) {
                desc.setText("已收到对方订金" +  subscriptionMessage.getMessageBody() + "元");
                // The 0.4 alpha marks a paid request.
                bubbleLayout.setAlpha(0.4f);
            }
        }


    }
}
