/*
 * Renders a notification tip: an optional date line above the body text, with one part of the body
 * turned into a blue, non-underlined link. The link range is checked against the body length
 * before it is applied, so bad offsets show plain text instead of failing. A tap on the link opens
 * the message's jump URL. Messages of any other class, or with a null body, leave the views as
 * they were.
 */
package com.dianping.communication.plugins.notification;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.utils.MoonUtils;

/**
 * Registers this holder for view type "18" and uses the same tip layout for sent and received
 * messages.
 */
@ExtraViewHolder(viewType = "18", linkName = "NotificationTip", receiveLayoutIdToString = "R.layout.item_tip_text", sendLayoutIdToString = "R.layout.item_tip_text")
public class SubscriptionNotificationViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    TextView tvContent;
    TextView tipData;

    public SubscriptionNotificationViewHolder(View itemView, boolean sender) {
        super(itemView, sender);
        tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        tipData = (TextView) itemView.findViewById(R.id.tipData);
    }

    @Override
    public void onBind(MESSAGE message) {
        if (message instanceof SubscriptionNotificationMessage) {
            SubscriptionNotificationMessage notificationMessage = ((SubscriptionNotificationMessage) message);
            if (notificationMessage.getMessageBody() != null) {
                // An empty or null date hides the date view with GONE, so it takes no space.
                if (!TextUtils.isEmpty(notificationMessage.getDateTime())) {
                    tipData.setVisibility(View.VISIBLE);
                    tipData.setText(notificationMessage.getDateTime());
                } else {
                    tipData.setVisibility(View.GONE);
                }
                SpannableString spannableString = new SpannableString(notificationMessage.getMessageBody());
                int start = notificationMessage.getStart();
                int length = notificationMessage.getLength();
                // Checks that the range lies inside the text before calling setSpan, which would
                // otherwise throw. For a body of 8 characters, start 4 and length 4 gives a span
                // from 4 to 8. Start 5 and length 4 fails because 4 is more than 8 minus 5, which
                // is 3, so the text stays plain. Comparing length with the remaining characters,
                // rather than start plus length with the total, avoids int overflow.
                if (start >= 0 && length >= 0 && start <= spannableString.length()
                        && length <= spannableString.length() - start) {
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Sets the link colour and removes the underline that the base
                            // ClickableSpan draws.
                            ds.setColor(Color.parseColor("#0076FF"));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Reads the URL when the tap happens, from the bound message.
                            MoonUtils.TitansIntentUtils.startActivity(context, message.getJumpUrl());
                        }
                    }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvContent.setText(spannableString);
                // Without LinkMovementMethod, the TextView does not pass taps to the
                // ClickableSpan.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
