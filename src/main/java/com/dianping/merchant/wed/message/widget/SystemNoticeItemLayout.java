/*
 * Renders one system notice with a relative time, title, summary and an optional link indicator.
 * setData binds a SystemNoticeItemEntity, formats its time with RelativeDateFormat and shows the
 * link view only when the click URL is non-empty. enbleTime shows or hides the time view on its
 * own.
 */
package com.dianping.merchant.wed.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.utils.RelativeDateFormat;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.message.entity.SystemNoticeItemEntity;

public class SystemNoticeItemLayout extends LinearLayout {

	private TextView time;

	private TextView title;

	private TextView summary;

	private View link;

	private SystemNoticeItemEntity data;

	public SystemNoticeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Called from the constructor and from onFinishInflate; only the latter runs after the
	 * children are inflated.
	 */
	private void initViews() {
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		summary = (TextView) findViewById(R.id.summary);

		link = findViewById(R.id.link);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setData(SystemNoticeItemEntity data) {
		this.data = data;
		time.setText(RelativeDateFormat.format(data.timeStr));
		title.setText(data.title);
		summary.setText(data.summary);
		if (TextUtils.isEmpty(data.clickurl)) {
			link.setVisibility(View.GONE);
		} else {
			link.setVisibility(View.VISIBLE);
		}
	}

	public void enbleTime(boolean enable) {
		time.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

}
