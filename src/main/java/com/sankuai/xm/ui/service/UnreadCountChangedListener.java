package com.sankuai.xm.ui.service;

/**
 * 未读消息数变化的监听，由承载会话界面的Activity实现
 */
public interface UnreadCountChangedListener {

    void onUnreadCountChanged();
}
