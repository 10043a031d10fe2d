/*
 * Common envelope for a chat message: its id, sender uid, timestamp, sender nickname and avatar,
 * receipt details, and the chat type. Both rawMessage and body are typed Object, so readers must
 * cast them to the type they expect. msgStatus holds one of the codes in MsgStatus, which range
 * from 0 to 7. fromNick and extension start as empty strings rather than null, while chatType
 * stays null until it is set.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitMessage {

    public String msgUUid;        //消息Id
    public Object rawMessage;         // 消息基础信息
    public Object body;              //Object 类型
    public short channel = 0;     //业务标识，默认为0
    public long sender = 0;      //发送者uid
    public long stamp = 0;             //消息时间戳
    public int msgStatus = 0;         //消息状态,具体参见MsgStatus
    public String fromNick = "";
    public String avatarUrl;
    public int unReceiptCount;
    public boolean receipt;
    public String extension = "";
    public ChatType chatType;

    /**
     * Distinguishes group, one-to-one and public chats; an unset message has null here rather than
     * a default value.
     */
    public enum ChatType {
        GroupChat,

        Chat,

        PubChat
    }

    /**
     * An inner class used only as a holder of int constants; the constants can be read through the
     * class name without an instance.
     */
    public class MsgStatus {
        public static final int MSG_STATUS_SUCCEED = 0;        //消息发送成功

        public static final int MSG_STATUS_FAILED = 1;            //消息发送失败

        public static final int MSG_STATUS_SENDING = 2;           //消息正在发送中

        public static final int MSG_STATUS_READ = 3;              //消息已读

        public static final int MSG_STATUS_CANCELING = 4;         //消息正在撤回

        public static final int MSG_STATUS_CANCEL_FAILED = 5;     //消息撤回失败

        public static final int MSG_STATUS_FORBIDEN = 6;          //消息发送失败（被禁言、消息长度超过限制）

        public static final int MSG_STATUS_RECEIPTED = 7;         //绑定的多端登录账号都收到了消息
    }

}
