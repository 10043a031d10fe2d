/*
 * Callbacks for a custom message type: the layout configuration of a message for the current user
 * id, view creation by view type, binding by position, and click and long-press handling.
 */
package com.sankuai.xm.chatkit.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义消息模板: 提供消息的布局配置、视图创建与绑定, 以及点击和长按处理
 */
public interface IMessageProvider {

    MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid);

    View newView(Context context, ViewGroup viewGroup, int viewType);

    void bindView(View view, int position, Object obj);

    void onMsgClick(View view, Object message);

    void onMsgLongClick(View view, Object message);
}
