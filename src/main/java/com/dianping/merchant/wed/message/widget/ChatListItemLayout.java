/*
 * Displays one conversation row: avatar, nickname, last message time and text, originating shop
 * and an unread badge. setData copies a ChatListItemEntity into the child views and falls back to
 * a bundled default avatar when the face URL is empty. After that, setTip, clearTip and
 * enableSpliter let the list adjust the badge and the divider.
 */
package com.dianping.merchant.wed.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.dianping.base.widget.NetworkThumbView;
import com.dianping.merchant.wed.message.entity.ChatListItemEntity;
import com.dianping.widget.BadgeView;

public class ChatListItemLayout extends RelativeLayout {

	private NetworkThumbView avatar;

	private BadgeView tip;

	private TextView nickname;

	private TextView updateTime;

	private TextView latest;
	
	private TextView shopName;

	private ChatListItemEntity data;

	private View spliter;

	public ChatListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs from the constructor and again in onFinishInflate, after the inflated children exist.
	 */
	private void initViews() {
		avatar = (NetworkThumbView) findViewById(R.id.avatar);
		tip = (BadgeView) findViewById(R.id.tip);
		nickname = (TextView) findViewById(R.id.nickname);
		updateTime = (TextView) findViewById(R.id.update_time);
		latest = (TextView) findViewById(R.id.latest);
		shopName = (TextView) findViewById(R.id.shop_name);

		spliter = findViewById(R.id.spliter);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Zero hides the badge, and 100 or more is capped to the text 99+, so 150 shows 99+ while 42
	 * shows 42.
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

	public void clearTip() {
		setTip(0);
	}

	public void enableSpliter(boolean able) {
		if (able) {
			spliter.setVisibility(View.VISIBLE);
		} else {
			spliter.setVisibility(View.GONE);
		}
	}

	public void setData(ChatListItemEntity object) {
		this.data = object;
		if (TextUtils.isEmpty(data.userFace)) {
			avatar.setImageResource(R.drawable.wedmer_icon_userdefault);
		} else {
			avatar.setImage(data.userFace);
		}
		nickname.setText(data.userName);
		updateTime.setText(data.lastMessageTimeStr);
		latest.setText(data.lastMessage);
		// The shop name appears after a fixed label prefix.
		shopName.setText("来自：" + data.fromShop);
		// Counts of zero or below go through clearTip, so setData never passes a negative value to
		// setTip.
		if (data.unReadNum > 0) {
			setTip(data.unReadNum);
		} else {
			clearTip();
		}
	}

	public Object getData() {
		return data;
	}

}
