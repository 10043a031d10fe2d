/*
 * Int codes for chat room message kinds (1 to 3, and 100 for custom) and for room notice kinds (1
 * and 2, and 100 for custom).
 */
package com.sankuai.xm.proto.constant;

public class CRMsgType {
    /************************************************************************************************
     **
     ** 聊天室消息类型
     **
     ************************************************************************************************/
    // 文本
    public static final int CR_MSG_TYPE_TEXT = 1;
    // 表情
    public static final int CR_MSG_TYPE_FACE = 2;
    // 赞
    public static final int CR_MSG_TYPE_LIKE = 3;
    /**
     * Custom type 100 sits apart from the built-in types 1 to 3. The notice codes below reuse 1, 2
     * and 100, so a value only has meaning once you know whether it is a message type or a notice
     * type.
     */
    public static final int CR_MSG_TYPE_CUSTOM = 100;

    /************************************************************************************************
     **
     ** 聊天室通知类型
     **
     ************************************************************************************************/
    // 进聊天室
    public static final int CR_NOTICE_ENTER = 1;
    // 退出聊天室
    public static final int CR_NOTICE_QUIT = 2;
    // 自定义
    public static final int CR_NOTICE_CUSTOM = 100;
}
