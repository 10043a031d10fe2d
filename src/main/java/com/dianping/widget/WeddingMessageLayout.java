/*
 * Shows one wedding message: its time as relative text, title, body, and a link marker that
 * appears only when the message has a URL. Child views are looked up again in onFinishInflate, so
 * setData and enbleTime need inflation to have finished first.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.WeddingMessageEntity;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.utils.RelativeDateFormat;

public class WeddingMessageLayout extends LinearLayout {
    private WeddingMessageEntity data;
    
	private TextView msgTime;
	private TextView msgTitle;
	private TextView msgBody;
	private View msgUrl;
	
	public WeddingMessageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		msgTime = (TextView) findViewById(R.id.time);
		msgTitle = (TextView) findViewById(R.id.title);
		msgBody = (TextView) findViewById(R.id.summary);
		msgUrl = findViewById(R.id.link);
	}
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
	
	public void setData(WeddingMessageEntity item) {
		this.data = item;
		
		// msgTime goes through RelativeDateFormat.format before display. A null item fails here
		// before any field is shown.
		msgTime.setText(RelativeDateFormat.format(data.msgTime));
		msgTitle.setText(data.msgTitle);
		msgBody.setText(data.msgBody);
		
		if(TextUtils.isEmpty(item.msgUrl))
			msgUrl.setVisibility(View.GONE);
		else
			msgUrl.setVisibility(View.VISIBLE);
	}
	
	public void enbleTime(boolean b) {
		msgTime.setVisibility(b ? View.VISIBLE : View.GONE);
	}
}
