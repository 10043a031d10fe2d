/*
 * Item view for a quick payment message: it finds its title, time and summary text views once
 * inflated, then setData fills them from an entity, showing the pay time as a relative date.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.QuickHuiItemEntity;
import com.dianping.wedmer.utils.RelativeDateFormat;

public class QuickHuiItemLayout extends LinearLayout {

	private QuickHuiItemEntity data;
	private TextView payTime;
	private TextView payInfo;
	private TextView messageTitle;
	private TextView payDetailInfoUrl;

	public QuickHuiItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		messageTitle = (TextView) findViewById(R.id.title);
		payTime = (TextView) findViewById(R.id.time);
		payInfo = (TextView) findViewById(R.id.summary);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups run again here because child views exist only after inflation, and setData
		// depends on these fields.
		initViews();
	}

	public void setData(QuickHuiItemEntity data) {
		this.data = data;
		// The payTime string is parsed into a date first, then formatted relative to now.
		payTime.setText(RelativeDateFormat.format(RelativeDateFormat
				.strToDate(data.payTime)));
		messageTitle.setText(data.messageTitle);
		payInfo.setText(data.payInfo);
	}

}
