/*
 * URL span that also passes each click, with its action string, to a host view implementing
 * LinkActionListener, and draws the link in a fixed blue with an underline.
 */
package com.dianping.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

public class LinkActionSpan extends URLSpan {
	String mAction;
	public LinkActionSpan(String url, String action) {
		super(url);
		this.mAction = action;
	}
	
	public void onClick(View widget) {
		// An empty URL skips the default URLSpan click handling, but the host view is still
		// notified.
		if(!TextUtils.isEmpty(getURL()))
			super.onClick(widget);
		if(widget instanceof LinkActionListener){
			((LinkActionListener)widget).onClick(getURL(), mAction);
		}
    }
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.argb(255, 51,136,187));
		ds.setUnderlineText(true);
	}
}
