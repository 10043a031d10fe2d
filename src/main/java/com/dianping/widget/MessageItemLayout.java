/*
 * Builds one row of a message list with a network icon, title, description, update time, unread
 * badge and divider. setData fills every part except the divider from a message entity. The public
 * setters change single parts. View lookups run in both the constructor and onFinishInflate,
 * because the children are attached only after inflation.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.base.widget.BadgeView;
import com.dianping.entity.MessageItemEntity;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.TextUtils;
import com.dianping.widget.view.NovaRelativeLayout;

/**
 * Description 消息列表item
 */
public class MessageItemLayout extends NovaRelativeLayout {

    private DPNetworkImageView icon;
    private BadgeView tip;
    private View spliter;
    private TextView title;
    private TextView desc;
    private TextView updateTime;

    public MessageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        icon = (DPNetworkImageView) findViewById(R.id.icon);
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
        icon.setImage(data.picUrl);
        setTitle(data.title);
    }

    /**
     * A value starting with "http" is loaded as an image URL. Any other non-empty value must be an
     * integer resource id in string form, since it goes through Integer.parseInt. An empty value
     * leaves the icon as it is.
     */
    public void setIcon(String resId) {
        if (!TextUtils.isEmpty(resId)) {
            if (resId.startsWith("http")) {
                icon.setImage(resId);
            } else {
                icon.setImageResource(Integer.parseInt(resId));
            }
        }
    }

    /**
     * Zero hides the badge, and counts of 100 or more show "99+": 150 shows "99+" and 7 shows "7".
     * Any other nonzero value, negatives included, is shown as written.
     */
    public void setTip(int num) {
        if (num == 0) {
            tip.setVisibility(GONE);
        } else {
            if (num >= 100) {
                tip.setText("99+");
            } else {
                tip.setText(num + "");
            }
            tip.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true only if every character is a digit, so an empty string returns true. It also
     * prints each character to standard output as it checks.
     */
    public boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i) + "");
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
     */
    public void enableSpliter(boolean show) {
        if (show) {
            spliter.setVisibility(VISIBLE);
        } else {
            spliter.setVisibility(GONE);
        }

    }
}
