/*
 * Caches one notice view per adapter and rebinds content onto it: getNoticeView builds the view
 * through newNoticeView on the first call only, and refresh makes sure that view exists before
 * passing new content to bindNoticeView.
 */
package com.sankuai.xm.ui.session.notice;

import android.content.Context;
import android.view.View;

/**
 * 描述：公告窗口配置, 用户可通过实现INoticeViewAdapter定制窗口
 * <p>
 */
public abstract class BaseNoticeViewAdapter implements INoticeViewAdapter {
	private View mConvertView;
	
	@Override
	public abstract View newNoticeView(Context context);

	@Override
	public abstract void bindNoticeView(Context context, Object content);
	
	public final View getNoticeView(Context context) {
		if (mConvertView == null) {
			mConvertView = newNoticeView(context);
		}
		return mConvertView;
	}

	public final void refresh(Context context, Object content) {
		if (mConvertView == null) {
			mConvertView = getNoticeView(context);
			bindNoticeView(context, content);
		} else {
			bindNoticeView(context, content);
		}
	}
}
