/*
 * Contract for message fragments that build or reuse the row view for the message at a given list
 * position.
 */
package com.sankuai.xm.ui.messagefragment;

import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.im.message.bean.IMMessage;

public interface MessageInterface {
    /**
     * 消息需要实现的接口
     */
    View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message);
}
