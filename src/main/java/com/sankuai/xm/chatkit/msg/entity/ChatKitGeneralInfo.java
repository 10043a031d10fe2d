/*
 * Holds a raw byte array as the message's only content, with no structure imposed here.
 */
package com.sankuai.xm.chatkit.msg.entity;

/**
 * 路由消息,需要自行解析
 */
public class ChatKitGeneralInfo {

    public byte[] data;
}
