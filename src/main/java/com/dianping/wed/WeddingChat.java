package com.dianping.wed;

import com.dianping.wed.pushchannel.PushUtils;

/**
 * Comments
 * WeddingChat 类是 SDK 暴露接口
 */

public class WeddingChat {
    /**
     * Comments
     * Function: 单例模式
     */
    public static WeddingChat getInstance() {
        return WeddingChatBuilder.weddingChat;
    }

    /**
     * Holder class: the single instance is created on the first getInstance call, and class
     * initialization keeps it to one.
     */
    private static class WeddingChatBuilder {
        private static WeddingChat weddingChat = new WeddingChat();
    }

    private WeddingChat() {
    }

    /**
     * Comments
     * Function: 初始化 SDK，注册推送 cmd
     */
    public void init(String cmdStr) {
        PushUtils.init(cmdStr);
    }

}
