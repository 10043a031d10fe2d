/*
 * Renders one shop event: a relative update date, the title, and the event, expiration and
 * audit-expiration dates, each behind a fixed label. setData binds a ShopEventItemEntity, and
 * enableRequestExpirationDate separately shows or hides the update-date view.
 */
package com.dianping.merchant.wed.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.utils.RelativeDateFormat;
import com.dianping.merchant.wed.message.entity.ShopEventItemEntity;

public class ShopEventItemLayout extends LinearLayout {

	private TextView updateDate;

	private TextView eventTitle;

	private TextView eventDate;

	private TextView expirationDate;

	private TextView auditExpirationDate;

	private ShopEventItemEntity data;

	public ShopEventItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs in the constructor and again in onFinishInflate once the children are attached; the
	 * update-date view is the one with id request_event_date.
	 */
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

	public void setData(ShopEventItemEntity data) {
		this.data = data;
		updateDate.setText(RelativeDateFormat.format(data.updateDate));
		eventTitle.setText(data.eventTitle);
		eventDate.setText("活   动   时  间：" + data.eventDate);
		expirationDate.setText("报名截止时间：" + data.expirationDate);
		auditExpirationDate.setText("审核截止时间：" + data.auditExpirationDate);
	}

	/**
	 * Only the update-date view is toggled; the other date lines stay visible.
	 */
	public void enableRequestExpirationDate(boolean able) {
		updateDate.setVisibility(able ? View.VISIBLE : View.GONE);
	}

}
