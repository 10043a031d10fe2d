/*
 * Custom LinearLayout that shows a ticket's status icon, status text and ticket number. The
 * attribute constructor inflates a layout into this view and caches three child views; setView
 * then fills them from a status enum and a number string.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.merchant.t.utils.TicketStatusEnum;
import com.dianping.tuan_dppos.R;

public class TicketStatusWidget extends LinearLayout {
    private ImageView ticketStatusImageView;
    private TextView ticketNumberTextView;
    private TextView ticketStatusTextView;

    /**
     * Inflates no layout and leaves the three view fields unset; only the two-argument constructor
     * assigns them.
     */
    public TicketStatusWidget(Context context) {
        super(context);
    }

    public TicketStatusWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views as children, so the findViewById calls
        // below can find them.
        mInflater.inflate(R.layout.widget_ticket_status, this);
        ticketStatusImageView = (ImageView) findViewById(R.id.ticket_status_img);
        ticketNumberTextView = (TextView) findViewById(R.id.ticket_number);
        ticketStatusTextView = (TextView) findViewById(R.id.ticket_status);
    }

    /**
     * Relies on the views cached by the two-argument constructor; the image and status text both
     * come from the enum, and the number string is shown as given.
     */
    public void setView(TicketStatusEnum ticketStatusEnum, String ticketNumberText) {
        ticketStatusImageView.setImageResource(ticketStatusEnum.getImgRes());
        ticketStatusTextView.setText(ticketStatusEnum.getStatusDisplay());
        ticketNumberTextView.setText(ticketNumberText);
    }
}
