/*
 * A list row that shows one shop event record: a relative update date formatted by
 * RelativeDateFormat, the title, and three dates with fixed Chinese labels. View lookups run in
 * initViews, which is called from the constructor and again from onFinishInflate. Only the second
 * call finds the children, because XML inflation attaches them after the constructor has returned.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.ShopEventItemEntity;
import com.dianping.wedmer.utils.RelativeDateFormat;

public class ShopEventItemLayout extends LinearLayout {

    private ShopEventItemEntity data;
    private TextView updateDate;
    private TextView eventTitle;
    private TextView eventDate;
    private TextView expirationDate;
    private TextView auditExpirationDate;

    public ShopEventItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        updateDate = (TextView) findViewById(R.id.request_event_date);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventDate = (TextView) findViewById(R.id.event_date);
        expirationDate = (TextView) findViewById(R.id.expiration_date);
        auditExpirationDate = (TextView) findViewById(R.id.audit_expiration_date);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Keeps the entity and fills each text view from it. It must run after onFinishInflate, since
     * the view fields are null until then.
     */
    public void setData(ShopEventItemEntity data) {
        this.data = data;
        updateDate.setText(RelativeDateFormat.format(data.updateDate));
        eventTitle.setText(data.eventTitle);
        eventDate.setText("活   动   时  间：" + data.eventDate);
        expirationDate.setText("报名截止时间：" + data.expirationDate);
        auditExpirationDate.setText("审核截止时间：" + data.auditExpirationDate);
    }

    /**
     * GONE, not INVISIBLE, so the hidden date also gives up its layout space.
     */
    public void enableRequestExpirationDate(boolean enable) {
        updateDate.setVisibility(enable ? VISIBLE : GONE);
    }

}
