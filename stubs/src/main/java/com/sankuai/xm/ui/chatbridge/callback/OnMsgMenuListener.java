// Stand-in for the IM UI kit's message-menu callback: told which menu entry was picked on a message.
package com.sankuai.xm.ui.chatbridge.callback;

import android.content.Context;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;

public interface OnMsgMenuListener {
    void onClick(Context context, ChatMsgMenuType menuType, String msgUuid, IMMessage message);
}
