/*
 * Supplies a default announcement banner: newNoticeView inflates the layout, hides it and wires
 * click handlers, and bindNoticeView shows or hides it based on the announcement text. Tapping the
 * banner marks the current session's announcement read, and tapping close also hides it. The
 * inflated root and text view are kept in fields, so binding and closing act on the same view.
 */
package com.sankuai.xm.ui.session.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.controller.group.GroupController;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.ui.session.SessionCenter;

/**
 * 描述：公告默认窗口
 * <p>
 */
public class DefaultNoticeViewAdapter extends BaseNoticeViewAdapter {
	private TextView mContentView;
	private View mRootView;
	
	@Override
	public View newNoticeView(final Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.layout_peer_description_window, null);
		mContentView = (TextView) mRootView.findViewById(R.id.text);
		ImageView closeView =  (ImageView) mRootView.findViewById(R.id.close);
		// Starts hidden, so nothing shows until bindNoticeView receives a non-empty announcement.
		mRootView.setVisibility(View.GONE);
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNoticeViewClick(context);
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNoticeViewClose(context);
			}
		});
		return mRootView;
	}

	@Override
	public void bindNoticeView(Context context, Object content) {
		// Does nothing before newNoticeView has run; content that is not a GroupAnnouncement, or
		// an announcement with empty text, hides the banner.
		if (mContentView != null && content instanceof GroupAnnouncement) {
			GroupAnnouncement announcement = (GroupAnnouncement) content;
			if (TextUtils.isEmpty(announcement.getContent())) {
				mRootView.setVisibility(View.GONE);
			} else {
				mContentView.setText(announcement.getContent());
				mRootView.setVisibility(View.VISIBLE);
			}
		} else if (mContentView != null){
			mRootView.setVisibility(View.GONE);
		}
	}

	public void onNoticeViewClick(Context context) {
		// 标记已读
		GroupController.getInstance().updateGroupAnnouncementRead(SessionCenter.getInstance().getSessionId());
	}

	public void onNoticeViewClose(Context context) {
		GroupController.getInstance().updateGroupAnnouncementRead(SessionCenter.getInstance().getSessionId());
		mRootView.setVisibility(View.GONE);
	}
}
