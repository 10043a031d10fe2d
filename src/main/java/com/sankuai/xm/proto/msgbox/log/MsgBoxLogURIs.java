/*
 * Integer URI codes that the message-box log packets below pass to setUriOnly and setUri to tag
 * what they carry.
 */
package com.sankuai.xm.proto.msgbox.log;

public class MsgBoxLogURIs {
    public static final int URI_CHATLIST_UPDATE = 13172757;//会话列表更新

    public static final int URI_IM_MSG_ADD = 13172737;//添加新消息
    public static final int URI_IM_MSG_ADD_GROUP = 13172738;//群推送，添加新消息
    public static final int URI_IM_MSG_ACK = 13172739;

    public static final int URI_PUB_MSG_ADD = 13172747;//Pub消息推送，添加新消息
    public static final int URI_PUB_MSG_ACK = 13172748;
}
