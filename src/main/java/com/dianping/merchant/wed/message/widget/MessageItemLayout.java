/*
 * Shows one message-category row with an icon, title, latest text, update time and unread badge.
 * setData fills only the text, time and badge from a MessageItemEntity, so callers set the title
 * and icon separately with setTitle and setIcon. enableSpliter toggles the divider.
 */
package com.dianping.merchant.wed.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.wed.message.entity.MessageItemEntity;
import com.dianping.widget.BadgeView;
import com.dianping.widget.view.NovaRelativeLayout;

public class MessageItemLayout extends NovaRelativeLayout {

	private ImageView icon;

	private BadgeView tip;

	private TextView title;

	private TextView desc;

	private TextView updateTime;

	private View spliter;

	public MessageItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Called from both the constructor and onFinishInflate; only the second call sees the inflated
	 * children.
	 */
	private void initViews() {
		icon = (ImageView) findViewById(R.id.icon);
		tip = (BadgeView) findViewById(R.id.tip);
		title = (TextView) findViewById(R.id.title);
		updateTime = (TextView) findViewById(R.id.update_time);
		desc = (TextView) findViewById(R.id.desc);

		spliter = findViewById(R.id.spliter);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setData(MessageItemEntity data) {
		desc.setText(data.message);
		updateTime.setText(data.updateTime);
		setTip(data.unReadNumber);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	/**
	 * Exactly zero hides the badge, and values of 100 or more read 99+, so 7 shows 7 and 250 shows
	 * 99+.
	 */
	public void setTip(int num) {
		if (num == 0) {
			tip.setVisibility(View.GONE);
		} else {
			if (num >= 100) {
				tip.setText("99+");
			} else {
				tip.setText(num + "");
			}
			tip.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}
	
	public void enableSpliter(boolean able) {
		if(able) {
			spliter.setVisibility(View.VISIBLE);
		} else {
			spliter.setVisibility(View.GONE);
		}
	}

}
