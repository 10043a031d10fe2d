/*
 * Callback a registered receiver gets with the message type notified.
 */
package com.dianping.wed.msgcenter;

import com.dianping.wed.utils.WeddingChatUtils;

/**
 * Comments
 * Function: 消息接受者接口
 */
public interface IMsgListener {

    void onReceive(WeddingChatUtils.MsgType cmd);

}
