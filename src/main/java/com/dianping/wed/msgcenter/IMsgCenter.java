package com.dianping.wed.msgcenter;

import com.dianping.wed.utils.WeddingChatUtils;

/**
 * Comments
 * Function: 消息中心接口
 */
public interface IMsgCenter {

    /**
     * Comments
     * Function: 注册监听者
     */
    void addListener(WeddingChatUtils.MsgType cmd, IMsgListener action);

    /**
     * Comments
     * Function: 移除监听
     */
    void removeListener(WeddingChatUtils.MsgType cmd, IMsgListener action);

    /**
     * Comments
     * Function: 通知监听消息
     */
    void notifyListener(WeddingChatUtils.MsgType cmd);
}
