package com.sankuai.xm.ui.session.notice;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the notice bar shown above a chat.
 */
public interface INoticeViewAdapter {
    View newNoticeView(Context context);

    void bindNoticeView(Context context, Object content);
}
