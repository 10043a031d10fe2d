/*
 * Holds the chat room enter and leave URIs that PEnterChatRoom and PLeaveChatRoom stamp on their
 * packets.
 */
package com.sankuai.xm.proto.login;

/**
 * Login模块URI码
 */
public class ProtoLoginIds {
    public static final int URI_LOGIN_CR_ENTER = 0x30012;
    public static final int URI_LOGIN_CR_LEAVE = 0x30013;
}
