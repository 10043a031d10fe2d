/*
 * Shows a plain text tip row for view type "-1", using one layout for both directions; the
 * constructor caches the text view and onBind copies the message body into it.
 */
package com.dianping.communication.plugins.tip;

import android.view.View;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;

@ExtraViewHolder(viewType = "-1", linkName = "TextTip",
        sendLayoutIdToString = "R.layout.item_tip_text",
        receiveLayoutIdToString = "R.layout.item_tip_text")
public class TipTextViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    TextView tvContent;


    public TipTextViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
         tvContent = (TextView) itemView.findViewById(R.id.tvContent);

    }

    @Override
    public void onBind(MESSAGE message) {
        // Works with any BaseMessage and needs no cast, because only the body text is read.
        tvContent.setText(message.getMessageBody());

    }
}
